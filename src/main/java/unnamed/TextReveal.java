/*
 * Breaks a string into lines that fit a width, then draws one more character per drawReveal call,
 * scrolling up a line when the shown lines would exceed the height. layout must run before
 * drawReveal; it fills the parallel lineStarts and lineEnds arrays, where each line covers the
 * half-open range from its start to its end. reset clears all state, including the reveal progress
 * that layout leaves as it is.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextReveal {
   public String text;
   private short[] lineEnds;
   private short[] lineStarts;
   private int lineIndex;
   private Font font;
   private int firstLine;
   private int lineHeight;
   private int x;
   private int y;
   private int maxHeight;
   private int shownChars;
   private int length;

   public final void reset() {
      this.lineEnds = null;
      this.lineStarts = null;
      this.text = null;
      this.font = null;
      this.lineIndex = 0;
      this.firstLine = 0;
      this.lineHeight = 0;
      this.x = 0;
      this.y = 0;
      this.maxHeight = 0;
      this.shownChars = 0;
      this.length = 0;
   }

   public final void layout(String value, Font textFont, int posX, int posY, int maxWidth, int height) {
      this.text = value;
      this.font = textFont;
      this.x = posX;
      this.y = posY;
      this.maxHeight = height;
      this.length = value.length();
      this.lineHeight = textFont.getHeight() + 2;
      // estimate the line count from the width of a full-width glyph
      int glyphWidth = textFont.charWidth('你');
      int charsPerLine = maxWidth / glyphWidth;
      int estimatedLines = this.length / charsPerLine;
      // Each line break can start one more line than the full-width estimate counts.
      for (int i = 0; i < this.length; ++i) {
         if (value.charAt(i) == '\r' || value.charAt(i) == '\n') ++estimatedLines;
      }
      // The arrays get half as many slots again as the estimate plus 10, because narrower glyphs
      // can make more lines than the full-width estimate. A maxWidth narrower than one glyph makes
      // charsPerLine zero and the division throws.
      this.lineStarts = new short[estimatedLines * 3 / 2 + 10];
      this.lineEnds = new short[estimatedLines * 3 / 2 + 10];
      this.lineStarts[0] = 0;
      int line = 0;

      short pos;
      for(pos = 0; pos < this.length; ++pos) {
         char ch;
         if ((ch = value.charAt(pos)) == '\r' || ch == '\n') {
            this.lineEnds[line++] = pos;
            this.lineStarts[line] = (short)(pos + 1);
         } else if (textFont.substringWidth(value, this.lineStarts[line], pos - this.lineStarts[line]) > maxWidth) {
            this.lineEnds[line++] = (short)(pos - 1);
            this.lineStarts[line] = (short)(pos - 1);
         }
      }

      // The last line always ends at the text length.
      this.lineEnds[line] = (short)this.length;
   }

   public final boolean drawReveal(Graphics g, int color) {
      boolean finished = false;
      ++this.shownChars;
      if (this.shownChars >= this.length) {
         finished = true;
         this.shownChars = this.length;
      }

      // lineIndex advances at most one line per call; when lineIndex - firstLine + 1 lines would
      // be taller than maxHeight the top line scrolls off, e.g. lineHeight 14 and maxHeight 40
      // scroll once the third line starts.
      if (this.shownChars > this.lineEnds[this.lineIndex]) {
         ++this.lineIndex;
         if (this.lineHeight * (this.lineIndex - this.firstLine + 1) > this.maxHeight) {
            ++this.firstLine;
         }
      }

      g.setColor(color);
      g.setFont(this.font);

      for(int line = this.firstLine; line <= this.lineIndex; ++line) {
         // Each visible line is cut at shownChars; anchor 20 is TOP | LEFT.
         g.drawSubstring(this.text, this.lineStarts[line], (this.lineEnds[line] < this.shownChars ? this.lineEnds[line] : this.shownChars) - this.lineStarts[line], this.x, this.y + this.lineHeight * (line - this.firstLine), 20);
      }

      return finished;
   }
}
