// Stand-in for the Siemens phone's resource: protocol, which reads a file in the MIDlet's jar with
// `\` between folders. MicroEmulator opens protocol P through org.microemu.cldc.P.Connection.
package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, InputConnection {
    private InputStream in;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String path = "/" + name.substring(name.indexOf(':') + 1).replace('\\', '/');
        in = Connection.class.getResourceAsStream(path);
        if (in == null) throw new IOException("no resource " + path);
        return this;
    }

    public InputStream openInputStream() {
        return in;
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    /**
     * Does nothing, so the stream stays open, whereas a closed GCF connection makes later I/O
     * calls throw IOException.
     */
    public void close() {
    }
}
