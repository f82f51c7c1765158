package server;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (see GcbServer): the push channel that io/PushController reads.
 * A TCP listener on 127.0.0.1; a device connects and sends 8 bytes (its device id as a
 * little-endian int32, then 4 zero bytes); the server then writes frames to it: int32 type,
 * int32 content length L, then L bytes of content = int32 type, int32 JSON length, the BaseMsg JSON
 * (every int little-endian). Device ids come from GET message/device/uuid; message/bind/{uuid}
 * ties a device to the logged-in member, so messages for a member reach all their devices.
 */
public class PushServer {
    final GcbServer server;
    /** Connected devices: device id → socket. */
    final Map<Integer, Socket> devices = new ConcurrentHashMap<>();
    /** Device id → member id, from message/bind. */
    final Map<Integer, Integer> owners = new ConcurrentHashMap<>();
    private int lastDevice;
    private ServerSocket listener;

    PushServer(GcbServer server) {
        this.server = server;
        server.route("GET", "message/device/uuid", this::newDevice);
        server.route("POST", "message/bind/{uuid}", this::bind);
    }

    Object newDevice(Call call) {
        JSONObject uuid = new JSONObject();
        uuid.put("uuid", ++lastDevice);
        return uuid;
    }

    Object bind(Call call) {
        owners.put(call.intParam("uuid"), call.login().getIntValue("id"));
        return "";
    }

    void start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    Thread device = new Thread(() -> serve(socket), "push-device");
                    device.setDaemon(true);
                    device.start();
                } catch (IOException e) {
                    // go on listening
                }
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int getPort() {
        return listener.getLocalPort();
    }

    /** Reads the 8-byte hello, then waits for the device to go away. */
    void serve(Socket socket) {
        int device = 0;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] hello = new byte[8];
            in.readFully(hello);
            device = ByteBuffer.wrap(hello).order(ByteOrder.LITTLE_ENDIAN).getInt();
            Socket old = devices.put(device, socket);
            if (old != null) {
                close(old);
            }
            while (in.read() >= 0) {
                // the app sends nothing more
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            devices.remove(device, socket);
            close(socket);
        }
    }

    /** Writes one frame with the BaseMsg to the device, if it is connected. */
    void send(int device, JSONObject baseMsg) {
        Socket socket = devices.get(device);
        if (socket == null) {
            return;
        }
        byte[] json = baseMsg.toJSONString().getBytes(StandardCharsets.UTF_8);
        int type = baseMsg.getIntValue("TypeId");
        ByteBuffer frame = ByteBuffer.allocate(16 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(type).putInt(8 + json.length).putInt(type).putInt(json.length).put(json);
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException e) {
            devices.remove(device, socket);
            close(socket);
        }
    }

    /** Sends the BaseMsg to every device bound to the member. */
    void sendToMember(int memberId, JSONObject baseMsg) {
        for (int device : devicesOf(memberId)) {
            send(device, baseMsg);
        }
    }

    List<Integer> devicesOf(int memberId) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> owner : owners.entrySet()) {
            if (owner.getValue() == memberId) {
                list.add(owner.getKey());
            }
        }
        return list;
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }
}
