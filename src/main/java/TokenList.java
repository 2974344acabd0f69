/**
 * Accumulates text pieces in three arrays: tokens holds the pieces, tokenColors holds one colour
 * per piece, and tokenCodes holds one code per entry. A code is either the piece's index in tokens
 * or -1 for a null input, so tokenCodes can be longer than the other two. Text is wrapped by width
 * alone when no separator is given, and split by separator and width otherwise.
 */
public final class TokenList {
  public short[] tokenCodes;
  public String[] tokens;
  public int[] tokenColors;

  // A null text appends a -1 marker instead of any tokens.
  public final void appendSplit(String text, int width, String separator, int color) {
    if (text == null) {
      this.tokenCodes = TextUtil.extendShorts(this.tokenCodes, -1);
      return;
    }
    String[] parts = null;
    if (separator == null) parts = TextUtil.wrapText(text, width);
    else
      parts = TextUtil.splitText(text, separator, width);
    int i = 0;
    // Codes continue from the current token count: with 3 tokens and 2 parts, codes 3 and 4 are
    // added.
    if (this.tokens != null) i = this.tokens.length;
    for (int j = 0; j < parts.length; j++) {
      this.tokenCodes = TextUtil.extendShorts(this.tokenCodes, i + j);

      this.tokens = TextUtil.appendText(this.tokens, parts[j]);
      this.tokenColors = TextUtil.extendInts(this.tokenColors, color);
    }
  }

  public final void appendSplitAll(String[] texts, int width, String separator, int color)
  {
    // A null array adds a single -1, not one per element.
    if (texts == null) {
      this.tokenCodes = TextUtil.extendShorts(this.tokenCodes, -1);
      return;
    }
    for (int i = 0; i < texts.length; i++) {
      String[] parts = null;
      if (separator == null) parts = TextUtil.wrapText(texts[i], width);
      else
        parts = TextUtil.splitText(texts[i], separator, width);
      int j = 0;
      if (this.tokens != null) j = this.tokens.length;
      for (int k = 0; k < parts.length; k++) {
        this.tokenCodes = TextUtil.extendShorts(this.tokenCodes, j + k);

        this.tokens = TextUtil.appendText(this.tokens, parts[k]);
        this.tokenColors = TextUtil.extendInts(this.tokenColors, color);
      }
    }
  }

  /**
   * After clearing, code numbering restarts at 0.
   */
  public final void clear() {
    this.tokenCodes = null;
    this.tokens = null;
    this.tokenColors = null;
  }
}
