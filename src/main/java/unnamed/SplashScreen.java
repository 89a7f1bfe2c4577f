/*
 * Shows a timed, input-blocking splash overlay that starts with a short white flash and a sound,
 * then draws a tilted background picture with framed foreground and overlay images, centred text
 * lines and four corner decorations. The constructor fixes the whole timeline from one start time
 * and reads layout numbers from the parameter table. paintOverlay draws the scene first and the
 * flash over it, and paintFrame reports when the 23-second span has passed. Every draw helper
 * restores the color, alpha or transform it changes, so the order of helpers inside drawScene
 * decides what covers what.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SplashScreen extends TimedOverlay {

  private static long nanosPerSecond = 1000 * 1000 * 1000;

  /**
   * Times are kept in nanoseconds, so 23 * 1,000,000,000 gives a 23-second lifetime measured from
   * startTime.
   */
  final long duration = 23 * nanosPerSecond;
  String cornerKey = StringTable.get(26857);
  String soundKey = StringTable.get(26892);

  /**
   * For a start time s, the timeline is fadeInEnd = s+0.2s, flashEnd = s+0.4s, fadeOutStart =
   * s+20s and endTime = s+23s.
   */
  private long startTime, endTime, fadeInEnd, flashEnd, fadeOutStart;
  Cell mainImage;
  private Cell foregroundImage;
  Cell cornerImage;
  private int foregroundSize;
  private int foregroundX;
  private int foregroundY;
  private AudioClip sound;
  private Cell overlayImage = null;
  private int overlaySize;
  private int overlayX;
  private int overlayY;
  private String text;
  private int fontSize;
  private int textX;
  private int textY;
  private Color textColor;
  private static Color frameColor = new Color(236, 236, 236, 125);
  private static Color darkColor = new Color(0, 0, 0, 125);
  private static Color lightColor = new Color(236, 236, 236);
  /**
   * Set on the first flash frame so the sound starts once even though drawFlash runs on every
   * repaint.
   */
  private boolean soundPlayed = false;

  /**
   * A missing or empty number parameter becomes 0, but a non-numeric one makes Integer.parseInt
   * throw a NumberFormatException and the constructor fails. The main, foreground and corner
   * images are always loaded, while the overlay image is loaded only when its name is given.
   */
  public SplashScreen(AppContext context, Hashtable params) {
    super(context, params, 0);

    this.startTime = currentTime();
    this.endTime = startTime + duration;
    this.fadeInEnd = startTime + (long)(0.2 * nanosPerSecond);
    this.flashEnd = startTime + (long)(0.2 * nanosPerSecond) + (long)(0.2 * nanosPerSecond);
    this.fadeOutStart = startTime + duration - 3 * nanosPerSecond;
    this.cornerImage = loadImage(cornerKey);
    String name = (String)params.get(StringTable.get(26931));
    mainImage = loadImage(name);
    String sizeStr = (String)params.get(StringTable.get(26940));
    this.foregroundSize = (sizeStr == null || sizeStr.isEmpty() ? 0 : Integer.parseInt(sizeStr));

    String xStr = (String)params.get(StringTable.get(26949));
    this.foregroundX = (xStr == null || xStr.isEmpty() ? 0 : Integer.parseInt(xStr));

    String yStr = (String)params.get(StringTable.get(26956));
    this.foregroundY = (yStr == null || yStr.isEmpty() ? 0 : Integer.parseInt(yStr));
    name = (String)params.get(StringTable.get(26963));
    this.foregroundImage = loadImage(name);

    String overlayName = (String)params.get(StringTable.get(26967));
    if (overlayName != null && !overlayName.isEmpty()) {
      this.overlayImage = loadImage(overlayName);
    }

    sizeStr = (String)params.get(StringTable.get(26974));
    this.overlaySize = (sizeStr == null || sizeStr.isEmpty() ? 0 : Integer.parseInt(sizeStr));

    xStr = (String)params.get(StringTable.get(26986));
    this.overlayX = (xStr == null || xStr.isEmpty() ? 0 : Integer.parseInt(xStr));

    yStr = (String)params.get(StringTable.get(26996));
    this.overlayY = (yStr == null || yStr.isEmpty() ? 0 : Integer.parseInt(yStr));
    this.text = (String)params.get(StringTable.get(27006));
    String colorStr = (String)params.get(StringTable.get(27011));
    int color = (colorStr == null || colorStr.isEmpty() ? 0 : Integer.parseInt(colorStr));

    // Color(int) reads the low 24 bits as RGB, so a missing color parameter gives black text.
    this.textColor = new Color(color);

    String fontSizeStr = (String)params.get(StringTable.get(27028));
    this.fontSize = (fontSizeStr == null || fontSizeStr.isEmpty() ? 0 : Integer.parseInt(fontSizeStr));
    String textXStr = (String)params.get(StringTable.get(27037));
    this.textX = (textXStr == null || textXStr.isEmpty() ? 0 : Integer.parseInt(textXStr));
    String textYStr = (String)params.get(StringTable.get(27048));
    this.textY = (textYStr == null || textYStr.isEmpty() ? 0 : Integer.parseInt(textYStr));
    sound = context.loadMusic(soundKey);
  }

  @Override
  protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
    // True once the current time is past endTime.
    return currentTime() > endTime;
  }

  public int getPreferredWidth() {
    return 0;
  }

  public int getPreferredHeight() {
    return 0;
  }

  @Override
  protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer) {
    // The flash is painted after the scene so that, during the first 0.4 seconds, the white fill
    // covers whatever the scene draws.
    drawScene(g, width, height, observer);
    drawFlash(g, width, height);
  }

  /**
   * Draws a white screen fading in and out at the start
   */
  private final void drawFlash(Graphics g, int width, int height) {
    // Durations are passed in milliseconds: 0.2 * 1e9 / 1e6 = 200.
    float flashInAlpha = progress(startTime, (int)(0.2 * nanosPerSecond / 1e6));
    float flashOutAlpha = progress(startTime + (int)(0.2 * nanosPerSecond), (int)(0.2 * nanosPerSecond / 1e6));
    Color saved = g.getColor();
    float savedAlpha = AppletClient.getGraphicsAlpha(g);
    // From 0 to 0.2s the white fill's alpha follows flashInAlpha. From 0.2 to 0.4s it uses 1 -
    // flashOutAlpha. After flashEnd nothing is drawn.
    if (currentTime() <= flashEnd) {
      if (currentTime() > fadeInEnd) {
        AppletClient.setGraphicsAlpha(g, 1.0f - flashOutAlpha);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
      } else {
        if (!soundPlayed) {
          soundPlayed = true;
          sound.play();
        }
        AppletClient.setGraphicsAlpha(g, flashInAlpha);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
      }
    }
    g.setColor(saved);
    AppletClient.setGraphicsAlpha(g, savedAlpha);
  }

  private final void drawScene(Graphics g, int width, int height, ImageObserver observer) {
    Graphics2D g2 = (Graphics2D) g;
    AffineTransform prev = g2.getTransform();
    Color saved = g.getColor();
    float alpha = AppletClient.getGraphicsAlpha(g);
    float fadeOut = 0.0f;
    // During the last 3 seconds (3000 ms passed to progress) the whole scene's alpha is 1 -
    // fadeOut.
    if (currentTime() > this.fadeOutStart) {
      fadeOut = progress(fadeOutStart, (int)(3 * nanosPerSecond / 1e6));
      AppletClient.setGraphicsAlpha(g, 1.0f - fadeOut);
    }
    // The scene is skipped until the flash has reached its peak.
    if (currentTime() > fadeInEnd) {
      // hand the current frames of all images to the overlay before drawing
      trackImage(mainImage.getDisplayImage());
      trackImage(foregroundImage.getDisplayImage());
      trackImage(cornerImage.getDisplayImage());
      fillBackground(g, width, height, saved);
      double scalex = width / (double) mainImage.getWidth(observer);
      double scaley = height / (double) mainImage.getHeight(observer);
      // The larger ratio makes the picture cover the window. For a 1000x500 image in an 800x800
      // window, scalex = 0.8 and scaley = 1.6, so scale = 1.6 and the sides are cropped.
      double scale = scalex > scaley ? scalex : scaley;
      g2.scale(scale, scale);
      g2.translate(0, 0);
      // 356 degrees about the image centre is a small four-degree tilt applied to everything drawn
      // until the transform is restored.
      g2.rotate(Math.toRadians(356), mainImage.getWidth(observer) / 2, mainImage.getHeight(observer) / 2);
      double offsetY = 0;
      double offsetX = 0;
      // If the point at size/1.5 inside the foreground falls below the window, the scene shifts up
      // so that point sits at half height. For y=500, size=150, scale 2, height 800: 1200 > 800,
      // so offsetY = (1200 - 400) / 2 = 400.
      double foregroundPointY = foregroundY + foregroundSize / 1.5d;
      double foregroundPointX = foregroundX + foregroundSize / 1.5d;
      if (foregroundPointY * scale > height) {
        offsetY = (foregroundPointY * scale - height / 2) / scale;
      }
      // When the point is past the right edge, the scene shifts by the whole overflow of the
      // scaled image. With width 1000, scale 1.6 and window 800: (1600 - 800) / 1.6 = 500 image
      // units.
      if (foregroundPointX * scale > width) {
        offsetX = ((mainImage.getWidth(observer) * scale - width)) / scale;
      }
      mainImage.draw(g2, (int)(0 - offsetX), (int)(0 - offsetY), observer);


      // Positions are in image units, because the scale and rotation are already applied to g2.
      int foregroundLeft = (int) ((foregroundX - offsetX));
      int foregroundTop = (int) ((foregroundY - offsetY));
      drawFramedImage(g2, foregroundImage, foregroundLeft, foregroundTop, foregroundSize, observer, saved, scale);
      if (overlayImage != null) {
        int overlayLeft = (int) ((overlayX - offsetX));
        int overlayTop = (int) ((overlayY - offsetY));
        drawFramedImage(g2, overlayImage, overlayLeft, overlayTop, overlaySize, observer, saved, scale);
      }


      drawText(g, saved, scale, offsetX, offsetY);
      g2.setTransform(prev);


      // A dark text color gets a translucent black veil over the finished scene, drawn after the
      // text and before the corners, so the corners stay undimmed.
      boolean darkText = GraphicsUtil.colorSum(textColor) < 300;
      if (darkText) {
        g.setColor(darkColor);
        g.fillRect(0, 0, width, height);
        g.setColor(saved);
      }
      drawCorners(width, height, observer, g2, prev, scalex, scaley);

      g2.setTransform(prev);
    }

    AppletClient.setGraphicsAlpha(g, alpha);
  }

  private final void fillBackground(Graphics g, int width, int height, Color saved) {
    g.setColor(lightColor);
    g.fillRect(0, 0, width, height);
    g.setColor(saved);
  }

  private final void drawText(Graphics g, Color saved, double scale, double offsetX, double offsetY) {
    Font prev = g.getFont();
    g.setFont(context.loadFont(StringTable.get(26833), true, false, fontSize));
    g.setColor(textColor);
    // StringTokenizer drops empty tokens, so repeated separators give no blank lines, and null
    // text draws nothing.
    StringTokenizer tokens = new StringTokenizer(text == null ? "" : text, StringTable.get(26855), false);
    Vector lines = new Vector();
    while (tokens.hasMoreTokens()) {
      lines.addElement(tokens.nextToken());
    }
    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.elementAt(i);
      int strWidth = g.getFontMetrics().stringWidth(line);
      // Each line is centred horizontally on textX, and its baseline moves down fontSize per line
      // from textY.
      g.drawString(line, (int)(textX - strWidth / 2d - offsetX), (int)(textY - offsetY) + (i * fontSize));
    }
    g.setColor(saved);
    g.setFont(prev);
  }

  /**
   * Draws one image into each window corner, turned 0, 270, 90 and 180 degrees about its own
   * centre. Each copy is stretched by the separate x and y ratios rather than the uniform scene
   * scale. Each copy starts again from the untransformed state prev.
   */
  private final void drawCorners(int width, int height, ImageObserver observer, Graphics2D g2, AffineTransform prev, double scalex, double scaley) {
    g2.setTransform(prev);
    g2.scale(scalex, scaley);
    cornerImage.draw(g2, 0, 0, observer);


    g2.setTransform(prev);
    g2.translate(0, height - cornerImage.getHeight(observer));
    g2.rotate(Math.toRadians(270), cornerImage.getWidth(observer) / 2d, cornerImage.getHeight(observer) / 2d);
    g2.scale(scalex, scaley);
    cornerImage.draw(g2, 0, 0, observer);

    g2.setTransform(prev);
    g2.translate(width - cornerImage.getWidth(observer), 0);
    g2.rotate(Math.toRadians(90), cornerImage.getWidth(observer) / 2d, cornerImage.getHeight(observer) / 2d);
    g2.scale(scalex, scaley);
    cornerImage.draw(g2, 0, 0, observer);

    g2.setTransform(prev);
    g2.translate(width - cornerImage.getWidth(observer), height - cornerImage.getHeight(observer));
    g2.rotate(Math.toRadians(180), cornerImage.getWidth(observer) / 2d, cornerImage.getHeight(observer) / 2d);
    g2.scale(scalex, scaley);
    cornerImage.draw(g2, 0, 0, observer);
  }

  /**
   * Draws the image 2 pixels larger on each side, then paints a light ring 3 pixels outside the
   * square to hide that bleed, then lays a translucent light wash over the square itself. The
   * caller's transform applies, so these pixel margins grow with the scene scale.
   */
  private final void drawFramedImage(Graphics g, Cell img, int x, int y, int size, ImageObserver observer, Color saved, double scale) {
    Graphics2D g2 = (Graphics2D) g;
    AppletClient.setAntialiasing(g2, true);
    ChatArea.drawSquareImage(g, img, x - 2, y - 2, size + 4, observer, new Cell.DrawParams(observer));
    g.setColor(lightColor);
    Area ring = new Area(new Rectangle2D.Float(x - 3, y - 3, size + 6, size + 6));
    Area inner = new Area(new Rectangle2D.Float(x, y, size, size));
    ring.subtract(inner);
    g2.fill(ring);
    g.setColor(frameColor);
    g.fillRect(x, y, size, size);

    g.setColor(saved);
  }

  public void delayHide() {
  }

  /**
   * Returns true so that input is blocked while the splash is showing.
   */
  public boolean blocksInput() {
    return true;
  }

  public String getTitle() {
    return StringTable.get(26823);
  }
}
