/**
 * A styled word token.
 */
class RichslopWord {
  /**
   * Holds one word with its trailing space, an "[IMG] url" label, or a lone "\n" break.
   */
  String text;
  int style;
  int color;
  boolean underline;
  boolean strike;
  int face;
  int heading;

  RichslopWord(String t, int s, int c, boolean u, boolean st, int f, int h) {
    text = t; style = s; color = c; underline = u; strike = st; face = f; heading = h;
  }
}
