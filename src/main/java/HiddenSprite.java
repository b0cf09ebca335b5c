/*
 * Animated sprite that starts hidden: each constructor builds the base sprite, then clears
 * visible.
 */
import javax.microedition.lcdui.Image;

public final class HiddenSprite extends AnimatedSprite2
{
	public HiddenSprite(HiddenSprite sprite)
	{
		super(sprite);
		visible = false;
		System.gc();
	}
	
	public HiddenSprite(Image[] imgs, String file)
	{
		super(imgs,file);
		visible = false;
		System.gc();
	}	

}
