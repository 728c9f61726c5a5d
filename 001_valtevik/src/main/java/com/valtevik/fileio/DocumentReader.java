package com.valtevik.fileio;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * A simple input source for Reader objects. It can be reset to the previous
 * position from which was read.
 */
public class DocumentReader extends ResettableInputSource {
	
	/**
	 * The length of the buffer.
	 */
	private static final int CHUNK_SIZE = 4096;

	/**
	 * The position in the stream.
	 */
	protected int position = 0;
	/**
	 * The position from which last mark was set.
	 */
	protected int markPosition = -1;

	/**
	 * The content in which is read.
	 */
	protected AbstractDocument.Content content;
	
	/**
	 * A buffer of the stream content.
	 */
	private Segment segment;

	/**
	 * The current position in the current segment.
	 */
	private int segmentOffset;
	/**
	 * Include last empty char. 
	 */
	private final boolean includeLastChar;

	/**
	 * Constructor.
	 * 
	 * @param content
	 *          The content to read from.
	 */
	public DocumentReader(AbstractDocument.Content content, boolean includeLastChar) {
		this.content = content;
		this.includeLastChar = includeLastChar;
		segment = new Segment();
		// Partial return lets getChars deliver fewer chars than requested, so callers must rely on
		// segment.count rather than the requested length.
		segment.setPartialReturn(true);
	}

	/** @see java.io.Reader#mark(int) */
	@Override
	public void mark(int readAheadLimit) {
		// position is the document offset just past the loaded segment, so the unread chars are
		// subtracted. For example, position 4096, count 4096 and segmentOffset 100 give a mark of
		// 100.
		markPosition = position - (segment.count - segmentOffset);
	}

	/** @see java.io.Reader#markSupported() */
	@Override
	public boolean markSupported() {
		return true;
	}

	/** @see java.io.Reader#read() */
	@Override
	public int read() {
		if (fillSegment(CHUNK_SIZE) != -1) {
			return segment.array[segment.offset + segmentOffset++];
		} else {
			return -1;
		}
	}

	/**
	 * Fill the segment with data, if no more data is available within the current
	 * segment. It tries to read requested number of characters, but may return
	 * less chars if no more are available.
	 * 
	 * @param len
	 *          - the requested len to read
	 * @return the remaining data from the segment or requested data read from the
	 *         stream.
	 */
	private int fillSegment(int len) {
		// The segment is refilled only once it is exhausted. Otherwise the chars left in it are
		// returned, which may be more than len.
		if (segmentOffset >= segment.count) {
			if (position < getEndPosition()) {
				// Clamp the request so getChars never reads past getEndPosition().
				if (position + len > getEndPosition()) {
					len = getEndPosition() - position;
				}
				try {
					segmentOffset = 0;
					content.getChars(position, len, segment);
					position += segment.count;
					return segment.count;
				} catch (BadLocationException e) {
					// An invalid location is reported as end of stream.
					return -1;
				}
			} else {
				return -1;
			}
		}

		return segment.count - segmentOffset;
	}

	/** @see java.io.Reader#read(char[]) */
	@Override
	public int read(char[] cbuf) {
		return read(cbuf, 0, cbuf.length);
	}

	/** @see java.io.Reader#read(char[], int, int) */
	@Override
	public int read(char[] cbuf, int off, int len) {
		// len is clamped to the space left in cbuf; off and len are not checked for negative
		// values.
		if (off + len > cbuf.length) {
			len = cbuf.length - off;
		}
		int n = fillSegment(len);
		if (n != -1) {
			// fillSegment may report more chars than were asked for, so the copy is limited to
			// len.
			n = Math.min(len, n);
			System.arraycopy(segment.array, segment.offset + segmentOffset, cbuf,
				off, n);
			segmentOffset += n;
		}
		return n;
	}

	/** @see java.io.Reader#ready() */
	@Override
	public boolean ready() {
		return true;
	}

	/** @see java.io.Reader#reset() */
	@Override
	public void reset() {
		// Without a mark, reset() goes back to the start of the content. The mark is cleared
		// either way, so it works only once.
		if (markPosition == -1) {
			position = 0;
		} else {
			position = markPosition;
		}
		markPosition = -1;
		// Marking the segment as consumed forces the next read to refill from position.
		segmentOffset = segment.count;
	}

	/** @see java.io.Reader#skip(long) */
	@Override
	public long skip(long n) {
		// The target lies inside the loaded segment, so only the offset moves.
		if (segmentOffset + n <= segment.count) {
			segmentOffset += n;
			return n;
		} else {
			int available = segment.count - segmentOffset;
			int rest = (int) (n - available);
			segmentOffset = segment.count;
			// The result may be smaller than n when the content ends or getChars returns
			// partially.
			int c = fillSegment(rest == 0 ? CHUNK_SIZE : rest);
			if (c != -1) {
				segmentOffset += c;
				return available + c;
			}
			return available;
		}
	}

	/**
	 * Set the position for reading in the document.
	 * 
	 * @param pos
	 *          - the position to set
	 */
	public void seekTo(int pos) {
		// A target at most segment.count chars before position is inside the loaded segment, so it
		// is reached without reloading.
		if (position > 0 && pos <= position && position - pos <= segment.count) {
			segmentOffset = segment.count - (position - pos);
		} else {
			segmentOffset = segment.count;
			// The position is clamped to getEndPosition(); the segment is marked consumed so the
			// next read loads from there.
			if (pos <= getEndPosition()) {
				position = pos;
			} else {
				position = getEndPosition();
			}
		}
	}

	
	/**
	 * @return Return last valid position. Note: content length minus 1 if includeLastChar is false;  
	 */
	public int getEndPosition() {
	  // When includeLastChar is false, the final character of the content is never read.
	  return includeLastChar ? content.length() : content.length() - 1;
	}

	@Override
  public void clearState() {
		//First we reset the position and the mark position
	  position = 0;
	  // The segment buffer is kept, but marking it consumed makes the next read start again at 0.
	  markPosition = -1;
	  //we keep the segment but we
	  //ensure that the next read operation will read from 
	  //the position specified by the reset
	  segmentOffset = segment.count;
		
	}

}
