/*
 * Preview window that stacks page canvases as CardLayout cards and steps through them. Calls to
 * add(Component, Object) raise compCount, and compIndex tracks the 1-based card on show. next and
 * prev move only within 1..compCount, so the counter stays matched with the layout. Closing the
 * window exits the JVM.
 */
package oracle.xdo.generator.awt;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PreviewFrame extends Frame{

    LayoutManager layout = new CardLayout();
    int compCount = 0;
    /**
     * Starts at 1 because CardLayout shows the first added card.
     */
    int compIndex = 1;
    /**
     *  Creates new PreviewFrame.
     */
    public PreviewFrame(){
        this.setTitle("Preview");
        this.addWindowListener(new MyWindowAdapter());
        this.setLayout(layout);
        this.setBounds(new Rectangle(600,850));
        
        this.setVisible(true);
    }
    public void next(){
        CardLayout card = (CardLayout)layout;
        if( compIndex < compCount ) {
            card.next(this);
            compIndex ++;
        }
    }
    public void add(java.awt.Component com, Object constraints){
        compCount ++;
        super.add(com,constraints);
    } 
    public void prev(){
        CardLayout card = (CardLayout)layout;
        if( compIndex > 1 ){
            card.previous(this);
            compIndex --;
        }
    }
    boolean imgload;
    class MyWindowAdapter extends WindowAdapter{
        public void windowClosing(WindowEvent e){
            System.exit(0);
        }
    }
}
