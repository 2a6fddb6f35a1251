package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * The base of all grunt messages. On the wire a message is its type name, its message number,
 * the number of the message it answers (0 for none), then its body: the V1 body, or the byte 43
 * followed by the current body.
 */
public abstract class GruntMessage {

    /**
     * What a reader does with the field whose tag was just read.
     */
    public enum NextField {
        READ, RETURN
    }

    private final String name;

    private GruntVersion version = GruntVersion.CURRENT;

    private int messageNumber;

    private int responseMessageNumber;

    protected GruntMessage(String name) {
        this.name = name;
    }

    /**
     * Reads the numbers of the header; the type name has already been read by the factory.
     */
    protected GruntMessage(String name, GruntInputStream in) throws IOException {
        this.name = name;
        this.messageNumber = PackingUtils.unpackInt(in);
        this.responseMessageNumber = PackingUtils.unpackInt(in);
    }

    public void writeAll(GruntOutputStream out) throws IOException {
        PackingUtils.packString(out, name);
        PackingUtils.packInt(out, messageNumber);
        PackingUtils.packInt(out, responseMessageNumber);
        if (version == GruntVersion.V1) {
            writeDataV1(out);
        } else {
            out.write(43);
            writeData(out);
        }
    }

    public abstract void writeData(GruntOutputStream out) throws IOException;

    public abstract void writeDataV1(GruntOutputStream out) throws IOException;

    /**
     * Reads one tag byte: READ when it is the given tag, RETURN otherwise or at the end of the stream.
     */
    protected NextField shouldReadNext(int tag, GruntInputStream in) {
        return in.read() == tag ? NextField.READ : NextField.RETURN;
    }

    public void setVersion(GruntVersion version) {
        this.version = version;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public int getResponseMessageNumber() {
        return responseMessageNumber;
    }

    /**
     * @return the router for the answers to this message, or null
     */
    public BasicMessageRouter getCallbackRouter() {
        return null;
    }

    public String getFullName() {
        return name;
    }
}
