/*
 * Reads and writes an app-finish message that carries an app name, an app version and a result
 * code, in two wire layouts. The stream constructor chooses the layout from the first byte. A 42
 * followed by three zero bytes selects the V1 layout that readFieldsV1 reads, and a 43 selects the
 * tagged layout that readFields reads. Each writer must emit the fields in the order that its
 * matching reader expects them.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class AppFinishMessage extends GruntMessage {
  public AppFinishMessage()
  {
    super(MESSAGE_NAME);
  }
  
  public AppFinishMessage(GruntInputStream stream)
    throws IOException
  {
    super(MESSAGE_NAME, stream);
    // With no bytes after the header, the message counts as V1 and every field keeps its default.
    if (stream.available() == 0)
    {
      setVersion(GruntVersion.V1);
    }
    else
    {
      int first = stream.read();
      if (first == 42)
      {
        // If the three bytes after 42 are not all zero, no field is read and the version is not
        // set here.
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
   * A field is read only while bytes remain and shouldReadNext on tag 16 answers READ. RETURN ends
   * the parse, and any other answer moves on to the next field.
   */
  protected void readFields(GruntInputStream stream)
    throws IOException
  {
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.appName = PackingUtils.unpackString(stream);
        break;
      case RETURN: 
        return;
      }
    }
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.appVersion = PackingUtils.unpackString(stream);
        break;
      case RETURN: 
        return;
      }
    }
    if (stream.available() != 0) {
      switch (shouldReadNext(16, stream))
      {
      case READ: 
        this.resultCode = PackingUtils.unpackInt(stream);
        break;
      }
    }
  }
  
  /**
   * A true hasType means the caller has already read the leading marker, so appName is read at
   * once. After that, the first absent or different packed 42 ends the parse.
   */
  protected void readFieldsV1(GruntInputStream stream, boolean hasType)
    throws IOException
  {
    if ((!hasType) && ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42))) {
      return;
    }
    this.appName = PackingUtils.unpackString(stream);
    if ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)) {
      return;
    }
    this.appVersion = PackingUtils.unpackString(stream);
    if ((stream.available() == 0) || (PackingUtils.unpackInt(stream) != 42)) {
      return;
    }
    this.resultCode = PackingUtils.unpackInt(stream);
  }
  
  @Override
  public void writeData(GruntOutputStream stream)
    throws IOException
  {
    // Byte 16 is the tag that readFields hands to shouldReadNext before each field.
    stream.write(16);
    PackingUtils.packString(stream, this.appName);
    stream.write(16);
    PackingUtils.packString(stream, this.appVersion);
    stream.write(16);
    PackingUtils.packInt(stream, this.resultCode);
  }
  
  @Override
  public void writeDataV1(GruntOutputStream stream)
    throws IOException
  {
    // Every field, the first included, follows a packed 42, which is what readFieldsV1 expects
    // when hasType is false.
    PackingUtils.packInt(stream, 42);
    PackingUtils.packString(stream, this.appName);
    PackingUtils.packInt(stream, 42);
    PackingUtils.packString(stream, this.appVersion);
    PackingUtils.packInt(stream, 42);
    PackingUtils.packInt(stream, this.resultCode);
  }
  
  public String appName = "";
  public String appVersion = "";
  public Integer resultCode = Integer.valueOf(0);
  private static final String MESSAGE_NAME = "AppFinish1";
}
