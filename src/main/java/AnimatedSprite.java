/*
 * AnimatedSprite2 subclass whose constructors build a sprite from images and animation data, or
 * from another sprite, and make it visible.
 */
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends AnimatedSprite2 {
	
	public AnimatedSprite(Image[] images, String animData) {
		super(images, animData);
		
		this.visible = true;
		System.gc();
	}

	public AnimatedSprite(AnimatedSprite2 sprite) {
		super(sprite);
		
		System.gc();
		this.visible = true;
	}

}
