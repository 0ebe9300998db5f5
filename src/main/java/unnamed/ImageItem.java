/*
 * A widget sized to its image. When it is the focused widget, it fills its area with the header
 * colour, then draws the image centred on that area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget showing an image, centred in the place it is given.
 */
public final class ImageItem extends Widget {
  public Image image;

  public ImageItem(Image image, boolean selectable) {
    super(null, image.getWidth(), image.getHeight());
    this.image = image;
    this.selectable = selectable;
  }

  public final void paint(Graphics g, int x, int y, int w, int h, Widget focused) {
    if (this == focused) {
      g.setColor(Settings.headerColor);
      g.fillRect(x, y, w, h);
    }
    g.drawImage(image, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
  }
}
