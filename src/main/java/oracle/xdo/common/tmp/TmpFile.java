/*
 * Creates a temporary file whose name carries ten random alphanumeric characters after the
 * caller's prefix, then lets File.createTempFile add its own unique part and create the file on
 * disk.
 */
package oracle.xdo.common.tmp;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

public class TmpFile {
  
  private static String getRandomPrefix() {
	 String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	 StringBuffer prefix = new StringBuffer();

	 try {       
	    SecureRandom sr = new SecureRandom();    
	    for(int i = 0; i < 10; ++i) {      
           // Generate random number      
           int pos = sr.nextInt(chars.length());
           char ch = chars.charAt(pos);
           prefix.append(ch);
        }	    
    }
    catch(Exception e) {
      // Reached only when SecureRandom fails; the same ten-character prefix is then drawn from
      // Math.random instead.
      for(int i = 0; i < 10; ++i) {      
        // Generate random number 
        int pos = ((int)(Math.random()*100))%chars.length(); 
        char ch = chars.charAt(pos);    
        prefix.append(ch);
      }
    }
    
	
	return prefix.toString();
  }	
	  
  public static File createTmpFile(String prefix, String suffix, String dir) throws IOException {
	File file = null;
    File directory = null;
	
	if (suffix == null) {
      suffix =".tmp";	
    }
    
    // The ten appended characters keep the prefix above the three-character minimum createTempFile
    // enforces; a null dir leaves directory null, so the default temporary directory is used.
    prefix = prefix + getRandomPrefix();
    if (dir != null) {
      directory = new File(dir);
    }
    
    file = File.createTempFile(prefix , suffix, directory);
	return file;
  }  
}
