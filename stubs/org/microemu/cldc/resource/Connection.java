// Stand-in for the Siemens phone's resource: protocol, which reads a file in the MIDlet's jar with
// `\` between folders. MicroEmulator opens protocol P through org.microemu.cldc.P.Connection.
package org.microemu.cldc.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, InputConnection {
    private byte[] data;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String path = "/" + name.substring(name.indexOf(':') + 1).replace('\\', '/');
        InputStream in = Connection.class.getResourceAsStream(path);
        if (in == null) throw new IOException("no resource " + path);
        // Held whole, so that skip and read take the full count asked, as on the phone.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        data = out.toByteArray();
        return this;
    }

    public InputStream openInputStream() {
        return new ByteArrayInputStream(data);
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}
