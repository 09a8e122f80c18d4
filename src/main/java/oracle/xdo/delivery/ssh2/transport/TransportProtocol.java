/*
 * Declares the SSH transport steps: version negotiation returning a string, algorithm negotiation,
 * line-ending detection, and receiving and processing messages.
 */
package oracle.xdo.delivery.ssh2.transport;

import oracle.xdo.delivery.ssh2.SSHMessage;

public interface TransportProtocol {

    public String negotiateVersion() throws Exception;
    
    public void negotiateAlgorithms();
    
    public void determineEOL();
    
    public void receiveMessage();
    
    public void processMessages(SSHMessage pMessage);
    
}
