// Stand-in for the Facebook sign-in callback (obfuscated name): a(result), a() cancel, a(error).
package com.facebook;

public interface n {
    void a(Object result);

    void a();

    void a(p error);
}
