/*
 * Reads and writes a settings message that carries a language, a region and music, sound and
 * vibrate flags, in one of two wire layouts chosen by the first byte. A 42 followed by three zero
 * bytes selects the V1 layout, where each field follows a packed 42 marker. A 43 selects the
 * tagged layout, where each field follows the tag byte 16. Each writer must emit the fields in the
 * order its reader expects them.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class SettingsMessage extends GruntMessage {
  public SettingsMessage()
  {
    super(MESSAGE_NAME);
  }
  
  public SettingsMessage(GruntInputStream stream)
    throws IOException
  {
    super(MESSAGE_NAME, stream);
    // With no bytes after the header, the message is V1 and every field stays at its default.
    if (stream.available() == 0)
    {
      setVersion(GruntVersion.V1);
    }
    else
    {
      int first = stream.read();
      if (first == 42)
      {
        // If the three bytes after 42 are not all zero, nothing more is read and the version is
        // not set here.
        if ((stream.read() == 0) && (stream.read() == 0) && (stream.read() == 0))
        {
          setVersion(GruntVersion.V1);
          readFieldsV1(stream, true);
        }
      }
      else if (first == 43)
      {
        readFields(stream);
      }
      else
      {
        throw new RuntimeException("Incompatable grunt version '" + first + "'");
      }
    }
  }
  
  /**
   * Fields are read in a fixed order, each gated by remaining bytes and by shouldReadNext on tag
   * 16. READ consumes the field, RETURN ends the parse, and any other answer moves on to the next
   * field.
   */
  protected void readFields(GruntInputStream stream)
    throws IOException
  {
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.language = PackingUtils.unpackString(stream);
        break;
      case RETURN: 
        return;
      }
    }
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.region = PackingUtils.unpackString(stream);
        break;
      case RETURN: 
        return;
      }
    }
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.musicEnabled = PackingUtils.unpackBoolean(stream);
        break;
      case RETURN: 
        return;
      }
    }
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.soundEnabled = PackingUtils.unpackBoolean(stream);
        break;
      case RETURN: 
        return;
      }
    }
    // The last field has no RETURN case because nothing follows it.
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.vibrateEnabled = PackingUtils.unpackBoolean(stream);
        break;
      }
    }
  }
  
  /**
   * A true hasType means the caller has already read the leading marker, so language is read at
   * once. Parsing stops at the first absent or different packed 42, so a stream that ends after
   * region leaves all three flags false.
   */
  protected void readFieldsV1(GruntInputStream stream, boolean hasType)
    throws IOException
  {
    if ((!hasType) && ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)))return;
    this.language = PackingUtils.unpackString(stream);
    if ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)) {
      return;
    }
    this.region = PackingUtils.unpackString(stream);
    if ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)) {
      return;
    }
    this.musicEnabled = PackingUtils.unpackBoolean(stream);
    if ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)) {
      return;
    }
    this.soundEnabled = PackingUtils.unpackBoolean(stream);
    if ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)) {
      return;
    }
    this.vibrateEnabled = PackingUtils.unpackBoolean(stream);
  }
  
  @Override
  public void writeData(GruntOutputStream stream)
    throws IOException
  {
    stream.write(16);
    PackingUtils.packString(stream, this.language);
    stream.write(16);
    PackingUtils.packString(stream, this.region);
    stream.write(16);
    // Flags are written with packBoolean, matching the unpackBoolean reads in both readers.
    PackingUtils.packBoolean(stream, this.musicEnabled);
    stream.write(16);
    PackingUtils.packBoolean(stream, this.soundEnabled);
    stream.write(16);
    PackingUtils.packBoolean(stream, this.vibrateEnabled);
  }
  
  @Override
  public void writeDataV1(GruntOutputStream stream)
    throws IOException
  {
    PackingUtils.packInt(stream, 42);
    PackingUtils.packString(stream, this.language);
    PackingUtils.packInt(stream, 42);
    PackingUtils.packString(stream, this.region);
    PackingUtils.packInt(stream, 42);
    PackingUtils.packBoolean(stream, this.musicEnabled);
    PackingUtils.packInt(stream, 42);
    PackingUtils.packBoolean(stream, this.soundEnabled);
    PackingUtils.packInt(stream, 42);
    PackingUtils.packBoolean(stream, this.vibrateEnabled);
  }
  
  public String language = "";
  public String region = "";
  /**
   * The boxed flags start as false, so fields that a short stream never reaches still hold a
   * value.
   */
  public Boolean musicEnabled = Boolean.valueOf(false);
  public Boolean soundEnabled = Boolean.valueOf(false);
  public Boolean vibrateEnabled = Boolean.valueOf(false);
  private static final String MESSAGE_NAME = "Settings1";
}
