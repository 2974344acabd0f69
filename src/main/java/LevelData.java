/**
 * Plain record of a role's state (initially 1), stats, skills, equipment, position and direction.
 */
public final class LevelData
{
  public byte state = 1;
  public byte roleId;
  public int[] stats;
  public byte[] skillIds;
  public byte[] equipIds;
  public short x;
  public short y;
  public byte direction;
  public Item[] skills;
  public Goods[] equipment;
}
