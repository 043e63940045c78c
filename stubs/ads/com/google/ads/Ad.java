/* Stand-in for the old ads SDK's Ad type (no registry serves that SDK): a plain marker. */
package com.google.ads;

public interface Ad {
}
