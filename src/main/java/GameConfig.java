/**
 * Reads a text config into static fields and builds SMS command strings from them. loadConfig
 * looks up each key in the file text and stores the parsed value, and loadExtraConfig keeps a
 * second file's whole text. getSmsCommand reads those fields, so both loads should run before it.
 */
public final class GameConfig
{
  public static String[] logoImages;
  public static byte logoTime;
  public static String[] smsCommands;
  public static String smsPhoneNum;
  public static String smsPrice;
  public static String smsMsg;
  public static String extraConfig;
  public static byte mode;
  public static String smsPrefix;
  public static String channelId;
  public static String gameId;

  public static void loadConfig(String path)
  {
    String str = TextUtil.readFile(path);
    logoImages = TextUtil.readStringArray(str, "logo");
    logoTime = (byte) TextUtil.parseInt(str, "logoTime");
    TextUtil.parseSection(str, "aboutus:", "aboutusEnd");
    smsCommands = TextUtil.readStringArray(str, "smsCommand");
    smsPhoneNum = TextUtil.readString(str, "smsPhoneNum");
    smsPrice = TextUtil.readString(str, "smsPrice");
    TextUtil.readByte(str, "smsCommandUseType");
    smsMsg = TextUtil.readString(str, "smsMsg");
    mode = TextUtil.readByte(str, "mode");
    smsPrefix = TextUtil.readString(str, "smsPrefix");
    channelId = TextUtil.readString(str, "channelId");
    gameId = TextUtil.readString(str, "gameId");
  }

  public static void loadExtraConfig(String path)
  {
    extraConfig = TextUtil.readFile(path);
  }

  // Mode 1 builds the command from its parts; otherwise the first configured command is used.
  public static String getSmsCommand(int index)
  {
    String str = null;
    if (mode == 1) {
      // The index is 1-based, so index 2 picks smsCodes[1]. With prefix P, game id G, channel id
      // C, model number M and code X, the result is PDGCMSX00. A null modelNo appears in the
      // string as the text null.
      str = smsPrefix + "D" + gameId + channelId + GlobalSettings.modelNo + "S" + SmsScreen.smsCodes[(index - 1)] + "00";

      // The whole extra config text is appended unchanged.
      if (extraConfig != null)
        str = str + extraConfig;
    }
    else if (smsCommands != null) {
      str = smsCommands[0];
    }return str;
  }
}
