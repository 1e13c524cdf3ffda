/*
 * Callback through which SourceSymbol delivers delete and edit requests.
 */
package SelmeTix.PackageDialog;

import java.util.EventListener;

public interface SourceSymbolListener extends EventListener {
    public void actionPerformed(SourceSymbolEvent aEvent);
}
