/*
 * Drawing helpers for clipped image blits, numbers from a digit strip, a shaded scrolling text
 * window and word wrapping. drawClipped and drawNumber reset the clip to 0, 0, 240, 320 before
 * returning. wrapText only measures with the font and returns lines in the form drawScrollingText
 * takes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter 
{
	
	
    /**
     * Shows the width by height window of image that starts at (offsetX, offsetY) at point (x, y),
     * by shifting the whole image and clipping.
     */
    public static final void drawClipped(Graphics g, int x, int y, int width, int height, Image image, int offsetX, int offsetY)
    {
        g.setClip(x, y, width, height);
        g.drawImage(image, x-offsetX, y-offsetY, 0);
        g.setClip(0,0,240, 320);
    }



 /**
  * image is a strip of digit cells digitWidth wide and digitHeight high. align only picks the
  * strip order: HCENTER means 1 to 9 then 0, anything else 0 to 9. It is never used as an anchor.
  */
 public static final void drawNumber(Graphics g,Image image, int num, int nX,  int nY, int digitWidth,int digitHeight,int align,boolean left)
    {

       int len;
       int p;               
       int[] arr;
              
        if(num==0){
		g.setClip(nX, nY, digitWidth, digitHeight);
		g.drawImage(image,align==Graphics.HCENTER ? nX-9*digitWidth : nX,nY,0);
		g.setClip(0,0,240, 320 );
        return;
    }
          

        // p grows by powers of ten while num/p stays positive, so 305 gives len 3; a negative num
        // gives len 0 and nothing is drawn.
        for (len=0, p=1 ; num/p > 0 ; p *= 10 ) ++len;           
               arr = new int[len];       
		p=1;
		len=0;
		// Digits are stored least significant first: 305 becomes {5, 0, 3}.
		while (num/p > 0) 
		{
			arr[len] = (num/p)%10; 
			p *= 10;
			++len;
		}
      
        // With left set the last digit lands at nX and each earlier digit one cell further left,
        // so the number ends at nX; otherwise it starts at nX and runs right.
        if (left)
	{		
		for (p=1; p<arr.length +1 ; nX -= digitWidth)
		{
	        	
			g.setClip(nX, nY, digitWidth, digitHeight);
			// Shifting the strip left by a digit's cell offset lines that cell up with the clip;
			// in 0 to 9 order digit 3 is drawn at nX-3*digitWidth.
			if(arr[p-1]==0){g.drawImage(image,align==Graphics.HCENTER ? nX-9*digitWidth : nX,nY,0);}
                        else g.drawImage(image,align==Graphics.HCENTER ? nX-digitWidth*(arr[p-1]-1) : nX-digitWidth*arr[p-1],nY,0); 
           ++p;
                      
		}
	}
	else
	{
		for (p=arr.length -1; p >= 0 ;nX += digitWidth,p--)
		{	
		        g.setClip(nX, nY, digitWidth, digitHeight);
                        if(arr[p]==0){g.drawImage(image,align==Graphics.HCENTER ? nX-9*digitWidth : nX,nY,0);}
                        else g.drawImage(image,align==Graphics.HCENTER ? nX-digitWidth*(arr[p]-1) : nX-digitWidth*arr[p],nY,0);
		}
	}
        g.setClip(0,0,240, 320 );
    }  

 
    /**
     * Line i is drawn at y + i*height + scroll only while that lies in [y, y+viewHeight). The
     * clip stays set on return.
     */
    public static final void drawScrollingText(Graphics g, String str[], Font font, int x, int y,int height, int viewHeight, int scroll,int color1,int color2,int color3,int color4)
{
	
	
g.setFont(font);
        // The clip is 240 wide from x and runs from one line height above y to ten pixels below
        // the view.
        g.setClip(x,y-height, 240, viewHeight + height  + 10) ;
                	     
     for(int i=0; i<str.length; i++)
           {
	   	// Colours step by one height from each edge: color4 at the edges, then color3, then
	   	// color2, and color1 in the middle. With y 0, height 20 and viewHeight 140, color1
	   	// covers positions 41 to 79.
	   	if(y+i*height+scroll < y+viewHeight &&y+i*height+scroll >= y)  
	   	{
	   		// A line exactly at the top of the view or in its last line-height band takes color4.
	   		if (y+i*height+scroll < y+viewHeight - height && y+i*height+scroll > y)
	   			{
	   				if((y+i*height+scroll >= y+viewHeight -2*height)&&(y+i*height+scroll < y+viewHeight -height)
	   				||(y+i*height+scroll <= y+height)&&(y+i*height+scroll > y))
	   				  
	   					{
	   					g.setColor(color3);
	   					}
	   				else if((y+i*height+scroll >= y+viewHeight-3*height)&&(y+i*height+scroll < y+viewHeight -2*height)
	   				      ||(y+i*height+scroll <= y+2*height)&&(y+i*height+scroll > y+height))
	   					{
	   					g.setColor(color2);              
	   					}
	   				else
	   					{
	   					g.setColor(color1);              
					}
	   			}			
	   		else g.setColor(color4);
	   	
                                // Anchor 0 places the line's top-left at x and its scrolled y.
                                g.drawString(str[i], x, y+i*height + scroll, 0);
                              
		}		     
       }
     
   }

 public static final  String[] wrapText(String str, Font font, int lineWidth)
        {
		if (str == null)
			return null;
                
                String strLine= str;
                

                 // lineWidth is raised to at least this one character's width so a single wide
                 // character fits on a line.
                 int width = font.charWidth('\u6768');
                if (lineWidth<width) lineWidth = width;
                int n;
                char c;
                int step=0;
                
                Vector vector = new Vector();
                        
                for(int i =0 ; i<strLine.length() ;)//for each character of text
                {
                switch(c=strLine.charAt(i))
                        {
                
                // The tab becomes eight spaces in place and i is not advanced, so the next pass
                // measures the first of those spaces.
                case '\t':
                {
                StringBuffer sb;
	        sb = new StringBuffer(strLine);
	        sb.deleteCharAt(i);
                sb.insert(i, "        ");
                strLine=sb.toString();
                }
                                break;
                
                // The newline itself is dropped, and scanning restarts at the start of the
                // remaining text with zero width.
                case 0x0a:        vector.addElement( strLine.substring(0,i) );//if we find enter add substring to vector                          
                                  strLine = strLine.substring(i + 1);//split text i.e ignore part that has enter            
                                  step =0; i=0;                                  
                                  break;
                                                                                                          
                default:
                                n=font.charWidth(c);                                                           
                                // The character that would overflow starts the next line: with
                                // lineWidth 30 and 6-pixel characters, five fit and the sixth
                                // breaks. The hyphen added after a Latin letter is not counted
                                // against lineWidth.
                                if(step + n >lineWidth)
                                        {
                                        	
                                                if (c>='A' && c<='Z' || c>='a' && c<='z') //check English alphabet   
                                                { vector.addElement(strLine.substring(0,i)+'-');}  
                                                else  vector.addElement(strLine.substring(0,i));                                  
                                                 strLine = strLine.substring(i);                              
                                                 step=0; i=0;                                                  
                                                break;
                                         }
                                         else {step +=n; i++;}

                }
                 
                                                                 
        }
        
           // The remainder is added even when empty, so text ending in a newline yields a final
           // empty string.
           vector.addElement(strLine);//add last line.           
           String strA[] = new String[vector.size()];
                 vector.copyInto(strA);
      	return  strA;
        }

     

}
