package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.util.Vector;

/**
 * An image producer fed with encoded image bytes that arrive later (JsImageCache). Until they
 * arrive it produces the stand-in image; once setData is called, its consumers get the decoded
 * bytes. The bytes stay readable (getBytes) for frame-by-frame decoding (Cell).
 */
public class ByteImageProducer implements ImageProducer {
	private final ImageObserver observer;
	private final Vector consumers = new Vector();
	private Image image;
	private byte[] data;
	private ImageProducer source;

	public ByteImageProducer(Image standIn, ImageObserver observer) {
		this.observer = observer;
		this.source = standIn == null ? null : standIn.getSource();
	}

	public void attachImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public ImageObserver getObserver() {
		return observer;
	}

	public byte[] getBytes() {
		return data;
	}

	public void setData(byte[] data) {
		ImageConsumer[] waiting;
		synchronized (this) {
			this.data = data;
			this.source = Toolkit.getDefaultToolkit().createImage(data).getSource();
			waiting = (ImageConsumer[]) consumers.toArray(new ImageConsumer[0]);
		}
		for (int i = 0; i < waiting.length; i++)
			source.startProduction(waiting[i]);
		if (image != null)
			image.flush();
	}

	public synchronized void addConsumer(ImageConsumer ic) {
		if (!consumers.contains(ic))
			consumers.addElement(ic);
		if (source != null)
			source.addConsumer(ic);
	}

	public synchronized boolean isConsumer(ImageConsumer ic) {
		return consumers.contains(ic);
	}

	public synchronized void removeConsumer(ImageConsumer ic) {
		consumers.removeElement(ic);
		if (source != null)
			source.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
		ImageProducer current = source;
		if (current != null)
			current.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		ImageProducer current = source;
		if (current != null)
			current.requestTopDownLeftRightResend(ic);
	}
}
