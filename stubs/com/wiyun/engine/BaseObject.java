// Stands in for WiEngine's reference-counted base object; in a garbage-collected stand-in
// autoRelease() only hands the object back.
package com.wiyun.engine;

public class BaseObject {
    public BaseObject autoRelease() {
        return this;
    }
}
