/**
 * Loads device and feature settings from /bin/config.bin into static fields, then reads
 * /bin/keyset.bin to override key codes held by KeyMapper. Every value is looked up by its key
 * name in the file text. Order within loadSettings matters only where a later step depends on an
 * earlier field, as playMusic does on allowMusic. Until loadSettings runs, the fields keep their
 * initial values, such as a musicVolume of 80.
 */
public final class GlobalSettings
{
  public static boolean cutMapImg;
  public static boolean cutSpLibImg;
  public static boolean cutImg;
  public static boolean allowMusic;
  public static boolean playMusic;
  public static byte musicVolume = 80;
  public static boolean notUseMusicClose;
  public static boolean allowDebug;
  public static boolean debug;
  public static String model;
  public static short[] screenSize;
  public static byte rmsCount;

  public static boolean defaultFlag = false;

  public static byte defaultLevel = 8;
  public static boolean useStart;
  public static boolean useEnemyFlash;
  public static boolean unloadBeforeBattle;
  public static boolean moreSleep;
  public static boolean reloadOnExit;
  public static String modelNo;
  public static String[] crack;

  static
  {
    String[] msdirname = { "map", "bin", "gf", "av" };
    String[] msname = { "/map/map.pak", "/bin/bin.pak", "/gf/gf.pak", "/av/av.pak" };
  }

  public static void loadSettings()
  {
    // str is reassigned to the key file text further down, so every config read must come before
    // that point.
    String str = TextUtil.readFile("/bin/config.bin");
    cutMapImg = TextUtil.readBoolean(str, "cutMapImg");
    cutSpLibImg = TextUtil.readBoolean(str, "cutSpLibImg");
    cutImg = TextUtil.readBoolean(str, "cutImg");
    allowMusic = TextUtil.readBoolean(str, "allowMusic");
    playMusic = TextUtil.readBoolean(str, "playMusic");
    musicVolume = TextUtil.readByte(str, "musicVolumn");
    notUseMusicClose = TextUtil.readBoolean(str, "notUseMusicClose");
    TextUtil.readBoolean(str, "useTouchScreen");
    allowDebug = TextUtil.readBoolean(str, "alowDebug");
    debug = TextUtil.readBoolean(str, "debug");
    model = TextUtil.readString(str, "model");
    screenSize = TextUtil.readShortArray(str, "screenSize");
    rmsCount = TextUtil.readByte(str, "rmsCount");
    TextUtil.readStringArray(str, "rmsName");
    useStart = TextUtil.readBoolean(str, "useStart");
    useEnemyFlash = TextUtil.readBoolean(str, "useEnemyFlash");
    unloadBeforeBattle = TextUtil.readBoolean(str, "unloadBeforeBattle");
    reloadOnExit = TextUtil.readBoolean(str, "clearBackLayerCache");
    moreSleep = TextUtil.readBoolean(str, "moreSleep");
    modelNo = TextUtil.readString(str, "modelNo");
    crack = TextUtil.readStringArray(str, "crack");

    // playMusic ends up equal to allowMusic, replacing whatever was read for it above.
    if (allowMusic)
      playMusic = true;
    else {
      playMusic = false;
    }

    // Key codes of 0 keep the defaults.
    str = TextUtil.readFile("/bin/keyset.bin");
    // Each code is a single byte, so only values from -128 to 127 can be configured.
    byte keyCode = TextUtil.readByte(str, "上");
    if (keyCode != 0) KeyMapper.KEY_1 = keyCode;
    keyCode = TextUtil.readByte(str, "下");
    if (keyCode != 0) KeyMapper.KEY_6 = keyCode;
    keyCode = TextUtil.readByte(str, "左");
    if (keyCode != 0) KeyMapper.KEY_2 = keyCode;
    keyCode = TextUtil.readByte(str, "右");
    if (keyCode != 0) KeyMapper.KEY_5 = keyCode;
    keyCode = TextUtil.readByte(str, "确定");
    if (keyCode != 0) KeyMapper.KEY_8 = keyCode;
    keyCode = TextUtil.readByte(str, "左软");
    if (keyCode != 0) KeyMapper.KEY_SOFT_LEFT = keyCode;
    keyCode = TextUtil.readByte(str, "右软");
    if (keyCode != 0) KeyMapper.KEY_SOFT_RIGHT = keyCode;
    // Rows come from the section between number: and end, with = as the split text, and become the
    // digit byte rows.
    byte[][] digitBlocks = TextUtil.parseByteRows(str, "number:", "end", "=");
    // Row i replaces DIGIT_BYTES[i], and a null row keeps the old entry. A null result skips the
    // loop entirely. There must be no more rows than DIGIT_BYTES has slots.
    for (int i = 0; (digitBlocks != null) && (i < digitBlocks.length); i++) {
      if (digitBlocks[i] != null)
        KeyMapper.DIGIT_BYTES[i] = digitBlocks[i];
    }
    // The star and hash codes are read after the digit section and follow the same rule as the
    // other keys.
    keyCode = TextUtil.readByte(str, "星号");
    if (keyCode != 0) KeyMapper.KEY_STAR = keyCode;
    keyCode = TextUtil.readByte(str, "井号");
    if (keyCode != 0) KeyMapper.KEY_HASH = keyCode;
  }
}
