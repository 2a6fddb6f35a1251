/*
 * Represents a level-completion message carrying level name, key, score, stars, time, coins,
 * deaths and a win flag, readable and writable in two wire formats. The stream constructor resets
 * the fields to defaults, then uses the leading byte to choose readDataV1 for the older format or
 * readData for the current one. writeData and writeDataV1 emit the eight fields in the same order
 * the readers consume them. The current format puts a 16 marker byte before each field; V1 puts a
 * packed int 42 before each. Readers stop early when input runs out or a marker check says to,
 * leaving later fields at their defaults.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class LevelFinishedMessage extends GruntMessage
{
    /**
     * This type name is passed to the base class and matches the key MessageFactory maps to this
     * class, so changing one requires changing the other.
     */
    private static final String NAME = "LevelFinished1";
    public String levelName;
    public String levelKey;
    public Integer score;
    public Integer stars;
    public Integer time;
    public Integer coins;
    public Integer deaths;
    public Boolean won;
    
    /**
     * Gives outgoing messages defaults for any field the caller does not set.
     */
    public LevelFinishedMessage() {
        super(NAME);
        this.levelName = "";
        this.levelKey = "";
        this.score = 0;
        this.stars = 0;
        this.time = 0;
        this.coins = 0;
        this.deaths = 0;
        this.won = Boolean.valueOf(false);
    }
    
    public LevelFinishedMessage(final GruntInputStream inputStream) throws IOException {
        // Defaults are assigned after super so that any field a reader never reaches still holds a
        // value.
        super(NAME, inputStream);
        this.levelName = "";
        this.levelKey = "";
        this.score = 0;
        this.stars = 0;
        this.time = 0;
        this.coins = 0;
        this.deaths = 0;
        this.won = Boolean.valueOf(false);
        // An empty body is treated as V1 with every field at its default.
        if (inputStream.available() == 0) {
            this.setVersion(GruntVersion.V1);
        }
        else {
            final int first = inputStream.read();
            // 42 followed by three zero bytes marks the V1 format, 43 the current one
            if (first == 42) {
                // The && short-circuits, so reading stops at the first nonzero byte. If any of the
                // three bytes is nonzero, no version is set and no fields are read, so the message
                // keeps its defaults.
                final boolean allZero = inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0;
                if (allZero) {
                    this.setVersion(GruntVersion.V1);
                    this.readDataV1(inputStream, true);
                }
            }
            else {
                // Any leading byte other than 42 or 43 throws; for example, 7 gives "Incompatable
                // grunt version '7'". The 43 byte is already consumed, so readData starts at the
                // first field marker.
                if (first != 43) {
                    throw new RuntimeException("Incompatable grunt version '" + first + "'");
                }
                this.readData(inputStream);
            }
        }
    }
    
    /**
     * Reads the eight fields in writeData's order, each guarded by an available() check and by
     * shouldReadNext with marker 16. READ unpacks the field and RETURN abandons the rest. Any
     * other result leaves that field at its default and moves on to the next one. Field order here
     * must stay aligned with writeData, or values land in the wrong fields.
     */
    protected void readData(final GruntInputStream inputStream) throws IOException {
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.levelName = PackingUtils.unpackString(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.levelKey = PackingUtils.unpackString(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.score = PackingUtils.unpackInt(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.stars = PackingUtils.unpackInt(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.time = PackingUtils.unpackInt(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.coins = PackingUtils.unpackInt(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.deaths = PackingUtils.unpackInt(inputStream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        // This is the last field, so RETURN needs no case; nothing follows it.
        if (inputStream.available() != 0) {
            switch (this.shouldReadNext(16, inputStream)) {
                case READ: {
                    this.won = PackingUtils.unpackBoolean(inputStream);
                    break;
                }
            }
        }
    }
    
    // When readMarker is true the first field's marker has already been consumed
    protected void readDataV1(final GruntInputStream inputStream, final boolean readMarker) throws IOException {
        // A standalone call (readMarker false) must first find the 42 marker; the constructor's
        // path has already consumed its four leading bytes. Each later field needs its own 42
        // marker. A missing or different marker ends the read with the remaining fields at their
        // defaults; for example, a stream that stops after score leaves stars through won
        // unchanged.
        if (!readMarker && (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42)) {
            return;
        }
        this.levelName = PackingUtils.unpackString(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.levelKey = PackingUtils.unpackString(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.score = PackingUtils.unpackInt(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.stars = PackingUtils.unpackInt(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.time = PackingUtils.unpackInt(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.coins = PackingUtils.unpackInt(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.deaths = PackingUtils.unpackInt(inputStream);
        if (inputStream.available() == 0 || PackingUtils.unpackInt(inputStream) != 42) {
            return;
        }
        this.won = PackingUtils.unpackBoolean(inputStream);
    }
    
    @Override
    public void writeData(final GruntOutputStream outputStream) throws IOException {
        // The 16 written before each field is the marker readData checks with shouldReadNext(16,
        // ...). The order here fixes the order readData must follow. No version byte is written by
        // this method.
        outputStream.write(16);
        PackingUtils.packString(outputStream, this.levelName);
        outputStream.write(16);
        PackingUtils.packString(outputStream, this.levelKey);
        outputStream.write(16);
        PackingUtils.packInt(outputStream, this.score);
        outputStream.write(16);
        PackingUtils.packInt(outputStream, this.stars);
        outputStream.write(16);
        PackingUtils.packInt(outputStream, this.time);
        outputStream.write(16);
        PackingUtils.packInt(outputStream, this.coins);
        outputStream.write(16);
        PackingUtils.packInt(outputStream, this.deaths);
        outputStream.write(16);
        PackingUtils.packBoolean(outputStream, this.won);
    }
    
    @Override
    public void writeDataV1(final GruntOutputStream outputStream) throws IOException {
        // V1 framing writes a packed int 42 before each field, matching the checks in readDataV1,
        // in the same field order as writeData.
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packString(outputStream, this.levelName);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packString(outputStream, this.levelKey);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packInt(outputStream, this.score);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packInt(outputStream, this.stars);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packInt(outputStream, this.time);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packInt(outputStream, this.coins);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packInt(outputStream, this.deaths);
        PackingUtils.packInt(outputStream, 42);
        PackingUtils.packBoolean(outputStream, this.won);
    }
}
