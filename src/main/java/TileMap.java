/*
 * Loads a grid of tile ids into static state and draws the part under the camera in 20-pixel cells
 * over a 240 by 320 area. loadMap must run before draw; it sets the map size in pixels and clears
 * mode. Each draw also steps animated tile ids, but only for cells inside the drawn range.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{

	
	
	public DataInputStream stream;
	
	
	public static short[][] tiles;
	public Image tileset = GameCanvas.loadImage("0");	
	public static int mapWidth, mapHeight;
	
	public static int cameraX, cameraY;
	
	public static  byte mode;

	

	
	
	public final void loadMap(String file)
	{
		stream = new DataInputStream(this.getClass().getResourceAsStream(file));
		
		try
		{
			// The resource holds a row count, then for each row a length and that many shorts;
			// mapWidth takes its width from row 0.
			tiles = new short[stream.readShort()][];
			for (int i=0 ; i<tiles.length ; i++) 
			{
				tiles[i] = new short[stream.readShort()];
				for (int j=0 ; j<tiles[i].length ; j++)
					tiles[i][j] = stream.readShort();
			}
		}
		catch (IOException ioe){ioe.printStackTrace();}
		finally {try {stream.close();} catch (IOException ioe){}}
		
		mapWidth = tiles[0].length * 20;
		mapHeight = tiles.length * 20;
		mode = 0;


	}
	
	public final void draw(Graphics g)
	{
		
		int startX, startY, endX, endY;
		
		
		if ((startX = cameraX / 20) < 0){startX = 0;}
		else { startX = cameraX / 20; }
		// With cameraX 30, startX is 1 and endX is 270/20+1 = 14, so columns 1 to 13 are drawn
		// before clamping to the map.
		endX = ((cameraX + 240) / 20) + 1;
		
		if ((startY = cameraY / 20) < 0){startY = 0;}
		else { startY = cameraY / 20; }
		endY = ((cameraY + 320) / 20) + 1;


		

		if (endY > mapHeight / 20){endY = mapHeight / 20;}
		if (endX > mapWidth / 20){endX = mapWidth / 20;}
		
		
      for (int y=startY ; y<endY ; y++) 
			
      {for (int x =  startX ; x<endX ;  x++)
      {    	  
        
				 g.setClip(x*20-cameraX,y*20-cameraY, 20,20);
			     // Tile ids are 1-based, in 20-pixel cells laid out row by row. With a
			     // 200-pixel-wide tileset, id 13 is column 2, row 1.
			     g.drawImage(tileset,x*20-cameraX-20*((tiles[y][x]-1)%(tileset.getWidth()/20)) ,y*20-cameraY-20*((tiles[y][x]-1)/(tileset.getWidth()/20)),Graphics.TOP | Graphics.LEFT);
				 g.setClip(0,0,240, 320 );
				
			// step the animated tiles to their next image
			if(tiles[y][x]==45){tiles[y][x] = 54;}
			
			if(tiles[y][x]==129){tiles[y][x] = 130;}
			else if(tiles[y][x]==130){tiles[y][x] = 129;}

			if(tiles[y][x]==131){tiles[y][x] = 132;}
			else if(tiles[y][x]==132){tiles[y][x] = 131;}
		
			 
			if(tiles[y][x]==46){tiles[y][x] = 47;}
			else if(tiles[y][x]==47){tiles[y][x] = 48;}
			else if(tiles[y][x]==48){if(mode != 1){tiles[y][x] = 46;}}

			// In mode 1 the ids 129 to 132 become 1 after their swap, and 48 stays put instead of
			// cycling back to 46.
			if(mode==1){
		
				if(tiles[y][x]==129){tiles[y][x] = 1;}
				if(tiles[y][x]==130){tiles[y][x] = 1;}		
				if(tiles[y][x]==131){tiles[y][x] = 1;}
				if(tiles[y][x]==132){tiles[y][x] = 1;}
			
			
			} 
    	 }
    }
    	

	
	}



}
