package unnamed;

import java.awt.image.ImageObserver;

/**
 * Also an ImageObserver, so it can be passed straight to AWT draw calls.
 */
public interface ImageReadyListener extends ImageObserver {

    ImageObserver onImageReady(Cell image);

}
