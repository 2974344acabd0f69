public final class LevelData
{
  /**
   * State starts at 1; every other field starts zero or null.
   */
  public byte state = 1;
  public byte type;
  public int[] ids;
  public byte[] data;
  public byte[] extra;
  public short width;
  public short height;
  public byte flags;
  public Item[] items;
  public Goods[] children;
}
