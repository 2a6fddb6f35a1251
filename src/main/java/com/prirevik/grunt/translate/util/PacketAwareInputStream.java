package com.prirevik.grunt.translate.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that is aware of packets.
 * 
 *         The stream is aware of packets, in that it reads the size of the
 *         packet and keeps track of how much the user has read. It allows users
 *         to continue reading, continuing past the end of the packet.
 */
public class PacketAwareInputStream extends InputStream {

	/**
	 * Bytes left in the current packet. Zero or less means the next read starts with a length
	 * prefix.
	 */
	int packetLeft = 0;
	private final InputStream in;

	/**
	 * Create a new PacketAwareInputStream from an InputStream.
	 * 
	 * @param in
	 *            The InputStream to derive from.
	 */
	public PacketAwareInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Reports only what is left of the current packet, not what the wrapped stream holds.
	 */
	@Override
	public int available() throws IOException {
		return this.packetLeft;
	}

	@Override
	public int read() throws IOException {

		int i = -1;

		// Until a packet with bytes left has started, read the packet length; an empty packet has none
		while (packetLeft <= 0) {
			try {
				packetLeft = PackingUtils.unpackInt(in);
			} catch (EOFException ex) {
				// this is ok, we are just done
				return i;
			}
		}

		packetLeft--;

		// Delegate
		i = in.read();

		return i;
	}

	@Override
	public long skip(long len) throws IOException {
		// super.skip goes through read, which counts the bytes and reads the next length prefix.
		// Past the packet end, this skips the rest of the packet and recurses for the remainder
		// only if that whole rest was skipped.
		if (len <= (long) packetLeft || packetLeft <= 0) {
			long retVal = super.skip(len);
			return retVal;
		} else {
			int oldPacketsLeft = packetLeft;
			long retVal = super.skip(oldPacketsLeft);
			if(retVal == oldPacketsLeft)
				retVal += skip(len-oldPacketsLeft);
			return retVal;
		}
	}

}
