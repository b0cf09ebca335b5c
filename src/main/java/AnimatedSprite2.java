/*
 * Loads sprite animation tables from a resource and draws the current frame offset by the shared
 * TileMap camera. A frame names a part, a part lists placed regions, and a region names an image
 * and a source rectangle; drawAt walks that chain down to Graphics.drawRegion. On a visible sprite
 * each drawAt draws one frame and, while animating is set, steps to the next.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite2
{
	/**
	 * regions[r] holds image index, source x, source y, width and height; parts[p][i] from index 2
	 * on holds region index, transform flags, x offset and y offset; frames[a][f][0] is a part
	 * index.
	 */
	public byte frames[][][], parts[][][], regions[][];
	public Image[] images;
	public int posX,posY;

	public boolean visible,animating;
	
	private int frameIndex, animIndex;
	
	
	public AnimatedSprite2(Image[] imgs, String file)
	{
		images = imgs;
		loadData(file);
		System.gc();
		animating = true;
	}
	/**
	 * Shares the image and data arrays with sprite rather than copying them. frameIndex starts at
	 * 0.
	 */
	public AnimatedSprite2(AnimatedSprite2 sprite)
	{
		images = sprite.images;
		frames = sprite.frames;
		parts = sprite.parts;
		regions = sprite.regions;
		posX = sprite.posX;
		posY = sprite.posY;
		visible = sprite.visible;
		animIndex = sprite.animIndex;
		System.gc();
		animating = true;
	}
	
	
	public final void loadData(String file)
	{
		DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(file));
	
		try
		{
			int i,j,k;
			
			// Counts are signed bytes, so a table holds at most 127 entries; the order is regions,
			// then parts, then frames.
			regions = new byte[stream.readByte()][];
			for (i=0 ; i<regions.length ; i++)
			{
				regions[i] = new byte[stream.readByte()];
				for (j=0 ; j<regions[i].length ; j++)
					regions[i][j] = stream.readByte();
			}
			
			parts = new byte[stream.readByte()][][];
			for (i=0 ; i<parts.length ; i++)
			{
				parts[i] = new byte[stream.readByte()][];
				for (j=0 ; j<parts[i].length ; j++)
				{
					parts[i][j] = new byte[stream.readByte()];
					for (k=0 ; k<parts[i][j].length ; k++)
						parts[i][j][k] = stream.readByte();
				}
			}

			frames = new byte[stream.readByte()][][];
			for (i=0 ; i<frames.length ; i++)
			{
				frames[i] = new byte[stream.readByte()][];
				for (j=0 ; j<frames[i].length ; j++)
				{
					frames[i][j] = new byte[stream.readByte()];
					for (k=0 ; k<frames[i][j].length ; k++)
						frames[i][j][k] = stream.readByte();
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			try { stream.close(); } catch (IOException ioe) {}
		}
		
		animating = true;
	}
	

	public final void setAnimation(int index)
	{
		frameIndex=0;
		animIndex = index;
	}
	
	public final void advanceFrame() 
	{
		if (++frameIndex > frames[animIndex].length -1)
			frameIndex = 0;
	}

	public final boolean isLastFrame()
	{
		if(frameIndex == frames[animIndex].length-1)
		{return true;}
		return false;
	}
	public final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}
	
	
	public void draw(Graphics g)
	{
        drawAt(g,posX,posY);
	}
	
	public final void drawParts(Graphics g, int index, int x, int y)
	{
		// Entries 0 and 1 of a part are not drawn, and later regions paint over earlier ones.
		for (int i=2 ; i<parts[index].length ; i++)
			drawRegion(g,parts[index][i][0],x+parts[index][i][2],y+parts[index][i][3],parts[index][i][1]);
	}
	
	public final void drawFrame(Graphics g, int index, int x, int y)
	{
		drawParts(g,frames[index][frameIndex][0],x,y);
	}
	
	public final void drawRegion(Graphics g, int index, int x, int y, int flags)
	{		
		// The camera offset matches how TileMap places tiles, and anchor 0 puts the region's
		// top-left at that point.
		g.drawRegion(images[regions[index][0]],regions[index][1],regions[index][2],regions[index][3],regions[index][4],flags,x-TileMap.cameraX,y-TileMap.cameraY,0);
	}	
	
	public final void drawAt(Graphics g, int x, int y)
	{
		if(visible){
		drawFrame(g,animIndex,x,y);               
		// Stepping after the draw means isLastFrame, checked before drawAt, tells whether the last
		// frame is about to be shown.
		if(animating){advanceFrame();}
		}
	}
}
