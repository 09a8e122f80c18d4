/*
 * Shows one page by painting a stored off-screen image at the canvas origin. A mouse click asks
 * the parent PreviewFrame to flip pages: forward when the meta flag is set, back otherwise.
 * setParent and setImage must be called first, since both fields start null.
 */
package oracle.xdo.generator.awt;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class PageCanvas extends Canvas{
    Image offScreen;
    PreviewFrame parent;
    public PageCanvas(){
        this.addMouseListener(new MyMouseListener());
    }

    public void setParent(PreviewFrame parent){
       this.parent = parent; 
    }
    public void setImage(Image img){
        offScreen = img;
    }
    
    public void paint(final Graphics g){
        g.drawImage(offScreen,0,0,this);

    }
    /**
     * Once an image has fully loaded (ALLBITS), it is drawn onto the off-screen page and the
     * canvas repaints.
     */
    public boolean imageUpdate(Image img,int infoflags,int x,int y,int w,int h){
		if( (infoflags & ALLBITS) == ALLBITS ){
			Graphics g = offScreen.getGraphics();
			g.drawImage(img,x,y,w,h,null);
			repaint();
		}
		return super.imageUpdate(img,infoflags,x,y,w,h);	
    }

	class MyMouseListener implements MouseListener{

		public void mouseClicked(MouseEvent event){
			if( event.isMetaDown() )
				parent.next();
			else
				parent.prev();
		}
		public void mousePressed(MouseEvent event){
		}
		public void mouseEntered(MouseEvent event){
		}
		public void mouseExited(MouseEvent event){
		}
		public void mouseReleased(MouseEvent event){
		}
	}
}
