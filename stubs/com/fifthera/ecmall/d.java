// Stand-in for the Fifthera e-mall SDK's page-event callback com.fifthera.ecmall.d (not served): what the mall page asks of the app.
package com.fifthera.ecmall;

public interface d {
    /** The page's login state changed to state (1: logged in). */
    void a(int state);

    /** The page asks to go back. */
    void a();

    /** The page asks to be reloaded. */
    void b();

    /** The page asks the app to open its task page. */
    void c();
}
