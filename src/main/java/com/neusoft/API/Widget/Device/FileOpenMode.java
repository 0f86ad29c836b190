/*
 * Holds file open modes as mutable Number fields on top of DeviceJS, each with a getter and a
 * setter. Create through WriteOnly start at 0 through 5 in declaration order. A setter changes the
 * value only on its own instance.
 */
package com.neusoft.API.Widget.Device;

public class FileOpenMode  extends DeviceJS {

    /**
     * Append has no initializer, so getAppend returns null until setAppend is called.
     */
    Number Append;
    Number Create = 0;
    Number Exclusive = 1;
    Number ReadOnly = 2;
    Number ReadWrite = 3;
    Number Truncate = 4;
    Number WriteOnly = 5;

    public Number getAppend() {
        return Append;
    }

    public void setAppend(Number append) {
        Append = append;
    }

    public Number getCreate() {
        return Create;
    }

    public void setCreate(Number create) {
        Create = create;
    }

    public Number getExclusive() {
        return Exclusive;
    }

    public void setExclusive(Number exclusive) {
        Exclusive = exclusive;
    }

    public Number getReadOnly() {
        return ReadOnly;
    }

    public void setReadOnly(Number readOnly) {
        ReadOnly = readOnly;
    }

    public Number getReadWrite() {
        return ReadWrite;
    }

    public void setReadWrite(Number readWrite) {
        ReadWrite = readWrite;
    }

    public Number getTruncate() {
        return Truncate;
    }

    public void setTruncate(Number truncate) {
        Truncate = truncate;
    }

    public Number getWriteOnly() {
        return WriteOnly;
    }

    public void setWriteOnly(Number writeOnly) {
        WriteOnly = writeOnly;
    }
}
