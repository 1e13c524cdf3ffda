/*
 * Carries which action a SourceSymbol requested, DELETE or EDIT, with the symbol as the event
 * source.
 */
package SelmeTix.PackageDialog;

import java.util.EventObject;

public class SourceSymbolEvent extends EventObject {
	/**
	 * Stored as given, without a range check.
	 */
	private int modifiers;
    
    public final static int DELETE = 0;
    public final static int EDIT   = 1;
    
    public SourceSymbolEvent(Object source, int aModifiers) {
        super(source);
        modifiers = aModifiers;
    }

    public int getModifiers() {
        return modifiers;
    }
}
