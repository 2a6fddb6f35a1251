/*
 * Carries six hardware description strings (vendor, renderer, version, extensions, platform,
 * model) and moves them to and from a stream in one of two layouts. The stream constructor reads a
 * header byte: 42 followed by three zero bytes selects readFieldsV1, 43 selects readFields, and
 * any other value throws. writeData and writeDataV1 emit the six fields in the same order their
 * matching reader expects, so reordering one side breaks the other.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Contains information about the players hardware.
 */
public class HardwareContextMessage extends GruntMessage {
  /**
   * Message name handed to GruntMessage by both constructors, so default-built and stream-built
   * instances share it.
   */
  private static final String HARDWARE_CONTEXT_NAME = "HardwareContext1";

  /**
   * The name of the chipsets vendor.
   */
  public String vendor;
  /**
   * The name of the renderer being used.
   */
  public String renderer;
  /**
   * The version of the renderer.
   */
  public String version;
  /**
   * The OpenGL extensions.
   */
  public String extensions;
  /**
   * The operating system.
   */
  public String platform;
  /**
   * The handset model.
   */
  public String model;

  /**
   * Create new {@link HardwareContextMessage} with default values.
   */
  public HardwareContextMessage() {
    super(HARDWARE_CONTEXT_NAME);
    vendor = "";
    renderer = "";
    version = "";
    extensions = "";
    platform = "";
    model = "";
  }

  /**
   * Read input stream to create instance of {@link HardwareContextMessage}.
   * @param in the stream to read from.
   * @throws IOException if reading fails.
   */
  public HardwareContextMessage(GruntInputStream in) throws IOException {
    super(HARDWARE_CONTEXT_NAME, in);
    // Defaults are set before parsing, so any field the stream omits, or that a reader stops
    // before reaching, stays an empty string.
    vendor = "";
    renderer = "";
    version = "";
    extensions = "";
    platform = "";
    model = "";

    // An empty body is taken as a V1 message with all six fields empty.
    if (in.available() == 0) {
      setVersion(GruntVersion.V1);
      return;
    }

    int header = in.read();

    if (header == 42) {
      // A V1 header is followed by three zero bytes.
      if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
        setVersion(GruntVersion.V1);
        // forceReadFirst is true because the header byte and the three zero bytes just consumed
        // take the place of the vendor's tag, so no further tag is read before the vendor string.
        readFieldsV1(in, true);
      }
    } else if (header == 43) {
      // Tagged layout: each field is preceded by a byte checked against 16, as writeData writes
      // it.
      readFields(in);
    } else {
      throw new RuntimeException("Incompatable grunt version '" + header + "'");
    }
  }

  protected void readFields(GruntInputStream in) throws IOException {

    if (in.available() != 0) {
      // Per field, READ unpacks the string, RETURN abandons the rest of the message, and any other
      // result leaves this field empty and moves on to the next. Each block checks available()
      // first, so a short stream ends the parse without error.
      switch (shouldReadNext(16, in)) {
      case READ:
        vendor = PackingUtils.unpackString(in);
        break;
      case RETURN:
        return;
      default:
        break;
      }
    }

    if (in.available() != 0) {
      switch (shouldReadNext(16, in)) {
      case READ:
        renderer = PackingUtils.unpackString(in);
        break;
      case RETURN:
        return;
      default:
        break;
      }
    }

    if (in.available() != 0) {
      switch (shouldReadNext(16, in)) {
      case READ:
        version = PackingUtils.unpackString(in);
        break;
      case RETURN:
        return;
      default:
        break;
      }
    }

    if (in.available() != 0) {
      switch (shouldReadNext(16, in)) {
      case READ:
        extensions = PackingUtils.unpackString(in);
        break;
      case RETURN:
        return;
      default:
        break;
      }
    }

    if (in.available() != 0) {
      switch (shouldReadNext(16, in)) {
      case READ:
        platform = PackingUtils.unpackString(in);
        break;
      case RETURN:
        return;
      default:
        break;
      }
    }

    if (in.available() != 0) {
      // This is the last field, so there is no RETURN case: parsing stops here either way.
      switch (shouldReadNext(16, in)) {
      case READ:
        model = PackingUtils.unpackString(in);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Read fields for v1 packet
   * @param in the stream to read from.
   * @param forceReadFirst If {@code true}, the first field is read without reading its tag.
   * @throws IOException if reading fails.
   */
  protected void readFieldsV1(GruntInputStream in, boolean forceReadFirst) throws IOException {
    // Without forceReadFirst, the vendor must be preceded by a packed int 42; a missing or
    // different tag returns with every field still empty.
    if (forceReadFirst || (in.available() != 0 && PackingUtils.unpackInt(in) == 42)) {
      vendor = PackingUtils.unpackString(in);
    } else
      return;

    if (in.available() != 0) {
      // Any tag other than 42, or the end of the stream, stops parsing and leaves this and later
      // fields empty. For example, a stream ending after the version leaves extensions, platform
      // and model empty.
      int tag = PackingUtils.unpackInt(in);
      if (tag == 42) {
        renderer = PackingUtils.unpackString(in);
      } else
        return;
    } else
      return;

    if (in.available() != 0) {
      int tag = PackingUtils.unpackInt(in);
      if (tag == 42) {
        version = PackingUtils.unpackString(in);
      } else
        return;
    } else
      return;

    if (in.available() != 0) {
      int tag = PackingUtils.unpackInt(in);
      if (tag == 42) {
        extensions = PackingUtils.unpackString(in);
      } else
        return;
    } else
      return;

    if (in.available() != 0) {
      int tag = PackingUtils.unpackInt(in);
      if (tag == 42) {
        platform = PackingUtils.unpackString(in);
      } else
        return;
    } else
      return;

    if (in.available() != 0) {
      int tag = PackingUtils.unpackInt(in);
      if (tag == 42) {
        model = PackingUtils.unpackString(in);
      }
    }

  }

  @Override
  public void writeData(GruntOutputStream out) throws IOException {
    // The byte 16 before each string is the marker value that readFields passes to shouldReadNext.
    out.write(16);
    PackingUtils.packString(out, vendor);
    out.write(16);
    PackingUtils.packString(out, renderer);
    out.write(16);
    PackingUtils.packString(out, version);
    out.write(16);
    PackingUtils.packString(out, extensions);
    out.write(16);
    PackingUtils.packString(out, platform);
    out.write(16);
    PackingUtils.packString(out, model);
  }

  @Override
  public void writeDataV1(GruntOutputStream out) throws IOException {
    // A packed 42 tag precedes each string, matching the tag check in readFieldsV1.
    PackingUtils.packInt(out, 42);
    PackingUtils.packString(out, vendor);
    PackingUtils.packInt(out, 42);
    PackingUtils.packString(out, renderer);
    PackingUtils.packInt(out, 42);
    PackingUtils.packString(out, version);
    PackingUtils.packInt(out, 42);
    PackingUtils.packString(out, extensions);
    PackingUtils.packInt(out, 42);
    PackingUtils.packString(out, platform);
    PackingUtils.packInt(out, 42);
    PackingUtils.packString(out, model);
  }

}
