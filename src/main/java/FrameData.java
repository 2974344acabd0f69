public final class FrameData
{
  /**
   * Plain holder for a short array tagged by a kind byte.
   */
  public short[] values;
  public byte kind;
}
