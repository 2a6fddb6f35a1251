/*
 * Carries an error's summary, details and source as strings and reads or writes them in either of
 * two wire layouts. The stream constructor reads the first byte to pick the layout: one marker
 * leads to the legacy reader, another to the tagged reader, and an empty stream yields an empty
 * message marked V1. writeData() and writeDataV1() emit the prefixes each reader expects, and any
 * field not found while reading stays an empty string.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ErrorMessage extends GruntMessage {
    
    private static final String MESSAGE_NAME = "ErrorMessage1";
    
    public String summary;
    public String details;
    public String source;
    
    /**
     * Fields start as empty strings rather than null, so the writers can always pack them.
     */
    public ErrorMessage() {
        super(MESSAGE_NAME);
        this.summary = "";
        this.details = "";
        this.source = "";
    }
    
    public ErrorMessage(GruntInputStream stream) throws IOException {
        super(MESSAGE_NAME, stream);
        this.summary = "";
        this.details = "";
        this.source = "";
        if (stream.available() == 0) {
            this.setVersion(GruntVersion.V1);
        } else {
            // For marker 42, legacy fields are read only when the next three bytes are all 0;
            // otherwise the fields stay empty and no version is set here.
            int marker = stream.read();
            if (marker == 42) {
                marker = stream.read();
                if (marker == 0) {
                    marker = stream.read();
                    if (marker == 0) {
                        marker = stream.read();
                        if (marker == 0) {
                            this.setVersion(GruntVersion.V1);
                            readLegacyFields(stream, true);
                        }
                    }
                }
            } else if (marker == 43) {
                // The version is left as the superclass constructor set it.
                readFields(stream);
            } else {
                throw new RuntimeException("Incompatable grunt version '" + marker + "'");
            }
        }
    }
    
    /**
     * Reads up to three fields in order, each guarded by shouldReadNext with tag 16. RETURN stops
     * and leaves later fields empty, READ unpacks the string, and any other result skips to the
     * next field. Running out of bytes also leaves the remaining fields empty.
     */
    protected void readFields(GruntInputStream stream) throws IOException {
        if (stream.available() != 0) {
            switch (shouldReadNext(16, stream)) {
                case RETURN:
                    return;
                case READ:
                    this.summary = PackingUtils.unpackString(stream);
                    break;
                default:
                    break;
            }
        }
        
        if (stream.available() != 0) {
            switch (shouldReadNext(16, stream)) {
                case RETURN:
                    return;
                case READ:
                    this.details = PackingUtils.unpackString(stream);
                    break;
                default:
                    break;
            }
        }
        
        if (stream.available() != 0) {
            switch (shouldReadNext(16, stream)) {
                case READ:
                    this.source = PackingUtils.unpackString(stream);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Each field must be preceded by a packed int 42; the first mismatch or the end of the stream
     * stops reading, and later fields stay empty. skipFirst lets a caller that has already
     * consumed the leading marker read the summary at once.
     */
    protected void readLegacyFields(GruntInputStream stream, boolean skipFirst) throws IOException {
        if (skipFirst || (stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
            this.summary = PackingUtils.unpackString(stream);
            if (stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                this.details = PackingUtils.unpackString(stream);
                if (stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                    this.source = PackingUtils.unpackString(stream);
                }
            }
        }
    }
    
    @Override
    public void writeData(GruntOutputStream stream) throws IOException {
        // Writes the byte 16 before each string, the tag that readFields checks.
        stream.write(16);
        PackingUtils.packString(stream, summary);
        stream.write(16);
        PackingUtils.packString(stream, details);
        stream.write(16);
        PackingUtils.packString(stream, source);
    }
    
    @Override
    public void writeDataV1(GruntOutputStream stream) throws IOException {
        // Packs the int 42 before each string, the prefix that readLegacyFields expects.
        PackingUtils.packInt(stream, 42);
        PackingUtils.packString(stream, summary);
        PackingUtils.packInt(stream, 42);
        PackingUtils.packString(stream, details);
        PackingUtils.packInt(stream, 42);
        PackingUtils.packString(stream, source);
    }
    
}
