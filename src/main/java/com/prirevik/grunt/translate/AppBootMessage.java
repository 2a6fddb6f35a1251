/*
 * Decodes and encodes a boot message that carries an app's key, name, version, platform, locale,
 * build number and region, in two wire layouts. The stream constructor looks at the first byte to
 * choose the layout. A '+' leads to readData, where each field is preceded by a tag checked
 * through shouldReadNext. A '*' followed by three zero bytes leads to readDataV1, where each field
 * is preceded by a packed '*' marker. writeData and writeDataV1 emit the fields in the order their
 * matching reader expects, and any field the stream does not supply keeps its default.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class AppBootMessage extends GruntMessage {
	
	/**
	 * Name handed to GruntMessage by both constructors, so parsed and newly built messages share
	 * it.
	 */
	private static final String MESSAGE_NAME = "AppBoot1";

	public AppBootMessage() {
		super(MESSAGE_NAME);
	}
	
	/**
	 * An empty stream yields a V1 message with every field at its default. Any first byte other
	 * than '*' or '+' throws, and because firstChar is an int, a first byte 'x' shows as 120 in
	 * the message.
	 */
	public AppBootMessage(GruntInputStream bytes) throws IOException {
		super(MESSAGE_NAME, bytes);
        if (bytes.available() == 0) {
            this.setVersion(GruntVersion.V1);
        } else {
            int firstChar = bytes.read();
            if (firstChar == '*') {
            	int nextBytes = bytes.read();
                // The && chain reads the three bytes one at a time and stops at the first nonzero
                // one, so a mismatch consumes bytes only up to that point and sets neither the
                // version nor any field.
                if (nextBytes == 0 && bytes.read() == 0 && bytes.read() == 0) {
                    setVersion(GruntVersion.V1);
                    // skipTypeCheck is true because the leading '*' was already consumed above, so
                    // the app key comes next.
                    readDataV1(bytes, true);
                }
            } else if (firstChar == '+') {
                readData(bytes);
            } else {
                throw new RuntimeException("Incompatable grunt version '" + firstChar + "'");
            }
        }
	}
    /**
     * Reads the fields in a fixed order, each only while bytes remain. A READ result from
     * shouldReadNext unpacks the field, and RETURN stops reading so the remaining fields keep
     * their defaults. Any other result skips that field and moves on to the next. The tag 16
     * matches the byte writeData writes before each field.
     */
    protected void readData(GruntInputStream bytes) throws IOException {

        // App Key
        if (bytes.available() != 0) {
           switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.appKey = PackingUtils.unpackString(bytes);
                    break;
                case RETURN:
                    return;
            }
        }

        // App Name
        if (bytes.available() != 0) {
            switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.appName = PackingUtils.unpackString(bytes);
                    break;
                case RETURN:
                    return;
            }
        }

        // App Version
        if (bytes.available() != 0) {
            switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.appVersion = PackingUtils.unpackString(bytes);
                    break;
                case RETURN:
                    return;
            }
        }

        // Platform
        if (bytes.available() != 0) {
            switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.platform = PackingUtils.unpackString(bytes);
                    break;
                case RETURN:
                    return;
            }
        }

        // Locale
        if (bytes.available() != 0) {
            switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.locale = PackingUtils.unpackString(bytes);
                    break;
                case RETURN:
                    return;
            }
        }

        // Build Number
        if (bytes.available() != 0) {
            switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.buildNumber = PackingUtils.unpackInt(bytes);
                    break;
                case RETURN:
                    return;
            }
        }

        // Region
        if (bytes.available() != 0) {
            // No RETURN case is needed because region is the last field.
            switch (shouldReadNext(16, bytes)) {
                case READ:
                    this.region = PackingUtils.unpackString(bytes);
                    break;
            }
        }
    }

    /**
     * Each field is read only if bytes remain and the packed int before it equals '*'. The first
     * failed check ends reading, and the marker is consumed even when it does not match. With
     * skipTypeCheck true, the app key is read without checking a marker first.
     */
    protected void readDataV1(GruntInputStream bytes, boolean skipTypeCheck) throws IOException {

        // App Key
        if (skipTypeCheck || (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*')) {
            this.appKey = PackingUtils.unpackString(bytes);

            // App Name
            if (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*') {
                this.appName = PackingUtils.unpackString(bytes);

                // App Version
                if (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*') {
                    this.appVersion = PackingUtils.unpackString(bytes);

                    // Platform
                    if (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*') {
                        this.platform = PackingUtils.unpackString(bytes);

                        // Locale
                        if (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*') {
                            this.locale = PackingUtils.unpackString(bytes);

                            // Build Number
                            if (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*') {
                                this.buildNumber = PackingUtils.unpackInt(bytes);

                                // Region
                                if (bytes.available() != 0 && PackingUtils.unpackInt(bytes) == (int) '*') {
                                    this.region = PackingUtils.unpackString(bytes);
                                }
                            }
                        }
                    }
                }
            }
        } 

    }

    @Override
    public void writeData(GruntOutputStream bytes) throws IOException {
        // Each field is preceded by the single byte 16, which readData hands to shouldReadNext.
        // The field order here must match readData.
        bytes.write(16);
        PackingUtils.packString(bytes, this.appKey);
        bytes.write(16);
        PackingUtils.packString(bytes, this.appName);
        bytes.write(16);
        PackingUtils.packString(bytes, this.appVersion);
        bytes.write(16);
        PackingUtils.packString(bytes, this.platform);
        bytes.write(16);
        PackingUtils.packString(bytes, this.locale);
        bytes.write(16);
        PackingUtils.packInt(bytes, this.buildNumber);
        bytes.write(16);
        PackingUtils.packString(bytes, this.region);
    }
	
    @Override
    public void writeDataV1(GruntOutputStream bytes) throws IOException {
        // Each field is preceded by a packed '*', the marker readDataV1 compares against. Changing
        // the order or the markers here needs the same change there.
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packString(bytes, this.appKey);
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packString(bytes, this.appName);
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packString(bytes, this.appVersion);
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packString(bytes, this.platform);
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packString(bytes, this.locale);
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packInt(bytes, this.buildNumber);
        PackingUtils.packInt(bytes, (int) '*');
        PackingUtils.packString(bytes, this.region);
    }
    
    /**
     * Defaults for a message built without a stream, or for fields that come after the point where
     * the stream ends.
     */
    public String appKey = "";
    public String appName = "";
    public String appVersion = "";
    public String platform = "";
    public String locale = "";
    /**
     * Boxed Integer passed to packInt on write; starts at 0.
     */
    public Integer buildNumber = 0;
    public String region = "";
    
}
