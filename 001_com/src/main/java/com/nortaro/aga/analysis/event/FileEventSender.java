package com.nortaro.aga.analysis.event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An transport for events publication that uses the file system. An event is serialized into a file specified
 * by <rootDir>/<selector>/<random-id>.event
 * 
 * 
 *
 */
public class FileEventSender extends AbstractEventSender {
	private static Log LOGGER = LogFactory.getLog(FileEventSender.class);
	private String root;

	public FileEventSender(String root) {
		this.root = root;
	}

	public void send(ProgressEvent event, String selector) {
		// Write the event into a ".lock" file named with a UUID in the appropriate directory,
		// then close it and rename it to ".event", thus making it visible.
		ObjectOutputStream writer = null;
		File lock = null;
		File message = null;
		try {
			LOGGER.debug("Sending event "+event+" to "+selector);
			// A UUID with hyphens removed gives 32 hex characters, so concurrent senders never
			// share a file name.
			String lockName = UUID.randomUUID().toString().replace("-", "");
			File parent = new File(root, selector);
			// The result is ignored. If the directory cannot be made, the FileOutputStream below
			// throws and is rethrown unchecked.
			parent.mkdirs();
			lock = new File(parent, lockName + ".lock");
			String name = lock.getPath().replace(".lock", ".event");
			writer = new ObjectOutputStream(new FileOutputStream(lock));
			writer.writeObject(event);
			// Only a fully written event is renamed and so made visible.
			message = new File(name);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// message is only set after writeObject succeeded. A failed write leaves the ".lock"
			// file in place and never exposes a partial ".event".
			if (lock != null && message != null) {
				lock.renameTo(message);
			}
			// Logs a null file when the write failed.
			LOGGER.debug(String.format("Sent event %s in file %s", event, message));
		}

	}

}
