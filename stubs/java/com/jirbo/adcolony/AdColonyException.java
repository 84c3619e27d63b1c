/* Stand-in for the AdColony SDK's error (com.jirbo.adcolony.AdColonyException), unchecked. */
package com.jirbo.adcolony;

public class AdColonyException extends RuntimeException {
    public AdColonyException(String message) {
        super(message);
    }
}
