// Stand-in for the org.aiven framework: view id injected into a field before initView runs.
package org.aiven.framework.controller.util.interf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EWidget {
    int id();
}
