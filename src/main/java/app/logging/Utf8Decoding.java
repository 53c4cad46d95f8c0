package app.logging;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;

import utf8.Utf8DecodeUtil;

public abstract class Utf8Decoding extends Object
{

	/**
	 * Decodes a {@code String} from the {@code buffer} containing UTF-8 encoded data.
	 *
	 * @param index the start offset of the encoded data.
	 * @param size the size of the encoded data.
	 * @return the decoded {@code String}.
	 */
	public static String decodeUtf8(int index, int size, ByteBuffer buffer) throws InvalidProtocolBufferException {
		// The OR is negative if any operand is, so one test rejects a negative index, a negative
		// size, or a range past the limit. For example, limit 10, index 4, size 7 gives -1.
		if ((index | size | buffer.limit() - index - size) < 0) {
			throw new ArrayIndexOutOfBoundsException(
					String.format("buffer limit=%d, index=%d, limit=%d", buffer.limit(), index, size));
		}
		int limit = index + size;

		// size chars always suffice: at most one char comes out per input byte.
		final char[] resultArr = new char[size];
		int resultPos = 0;

		// Copy leading one-byte characters until the first multi-byte sequence.
		while (index < limit) {
			byte b = buffer.get(index);
			if (!Utf8DecodeUtil.isOneByte(b)) {
				break;
			}
			index++;
			resultArr[resultPos++] = (char) b;
		}

		// Output continues from the end of the leading one-byte run.
		int endPos = resultPos;

		while (index < limit) {
			byte byte1 = buffer.get(index++);
			if (Utf8DecodeUtil.isOneByte(byte1)) {
				resultArr[endPos++] = (char) byte1;

				// Copy any following run of one-byte characters.
				while (index < limit) {
					byte b = buffer.get(index);
					if (!Utf8DecodeUtil.isOneByte(b)) {
						break;
					}
					index++;
					resultArr[endPos++] = (char) b;
				}
			} else if (byte1 < (byte) 0xE0) {
				// Simple 2-byte case.
				if (index >= limit) {
					// Thrown when a sequence is cut off by the requested range, even if the buffer
					// holds more bytes.
					throw InvalidProtocolBufferException.b();
				}

				Utf8DecodeUtil.handleTwoBytes(byte1, /* byte2 */ buffer.get(index++), resultArr, endPos++);
			} else if (byte1 < (byte) 0xF0) {
				// Simple 3-byte case (2 bytes after byte1).
				if (index >= limit - 1) {
					throw InvalidProtocolBufferException.b();
				}
				byte byte2 = buffer.get(index++);
				byte byte3 = buffer.get(index++);
				Utf8DecodeUtil.handleThreeBytes(byte1, byte2, byte3, resultArr, endPos++);
			} else {
				// Simple 4-byte case (3 bytes after byte1).
				if (index >= limit - 2) {
					throw InvalidProtocolBufferException.b();
				}
				byte byte2 = buffer.get(index++);
				byte byte3 = buffer.get(index++);
				byte byte4 = buffer.get(index++);
				Utf8DecodeUtil.handleFourBytes(byte1, byte2, byte3, byte4, resultArr, endPos++);

				// 4-byte case produces 2 chars.
				endPos++;
			}
		}
		// Only the filled prefix. endPos is below size whenever multi-byte sequences occurred.
		return new String(resultArr, 0, endPos);
	}

	public static boolean slf4jWarned;
	public static ClassContextSecurityManager contextProbe;

	public abstract void writeBytes(int pos, byte[] bytes, int index);

	public static final void reportSlf4jMessage(String message) {
		System.err.println("SLF4J: " + message);
	}


	/**
	 * Writes to standard error, and cause must not be null.
	 */
	public static final void reportSlf4jFailure(String failureMsg, Throwable cause) {
		System.err.println(failureMsg);
		System.err.println("Reported exception:");
		cause.printStackTrace();
	}
}
