package oracle.xdo.svg.obj;

import oracle.xdo.svg.PDFCommandString;

/**
 * A wrapper giving the PDF commands placed before and after the wrapped content, plus its box.
 */
public interface SVGObjectWrapper  
{

                /**
              * Get start PDF command string.
              * @return <code>PDFCommandString</code>
              */
                public PDFCommandString getStartCommand();

                /**
              * Get end PDF command string.
              * @return <code>PDFCommandString</code>
              */
                public PDFCommandString getEndCommand();
                
                /**
                 * Width, height and position of the wrapped area.
                 */
                public double getW();

                public double getH();
                
                public double getX();
                
                public double getY();
    
}
