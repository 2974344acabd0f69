/**
 * Pairs a short array of bounds with a one-byte kind value.
 */
public final class FrameData
{
  public short[] bounds;
  public byte kind;
}
