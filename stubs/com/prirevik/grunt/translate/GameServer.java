// A stand-in for the game's server, which can't be had: it accepts the game's connections with
// the project's own GruntNIOTCPServer and prints every message it receives.
package com.prirevik.grunt.translate;

import com.prirevik.pirates.NetworkConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * Prints one line per message received (its type name and public fields), and a line when a
 * connection opens or closes. Listens on NetworkConfig.port, or on args[0] when given; runs until
 * killed.
 */
public class GameServer {

    public static void main(String[] args) throws GruntException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : NetworkConfig.port;
        GruntNIOTCPServer server = new GruntNIOTCPServer(port, MessageFactory.getInstance(), Executors.newSingleThreadExecutor(),
                new GruntConnectionListener() {
                    @Override
                    public void onOpen(GruntConnection connection) {
                        System.out.println("open " + connection.getRemoteSocketAddress());
                    }

                    @Override
                    public void onClose(GruntConnection connection) {
                        System.out.println("close " + connection.getRemoteSocketAddress());
                    }
                }, ConnectionWrapper.class, 0, true, 1);
        print(server, AppBootMessage.class);
        print(server, HardwareContextMessage.class);
        print(server, AppFinishMessage.class);
        print(server, LevelFinishedMessage.class);
        print(server, SettingsMessage.class);
        print(server, ErrorMessage.class);
        server.start();
        System.out.println("listening on port " + port);
    }

    private static <M extends GruntMessage> void print(GruntServer server, Class<M> msgClass) {
        server.setListener(msgClass, new GruntListener<M>() {
            @Override
            public void onMessage(GruntConnection connection, M message) {
                StringBuilder line = new StringBuilder(message.getFullName());
                for (Field field : message.getClass().getFields()) {
                    try {
                        line.append(' ').append(field.getName()).append('=').append(field.get(message));
                    } catch (IllegalAccessException e) {
                        line.append(' ').append(field.getName()).append("=?");
                    }
                }
                System.out.println(line);
            }
        });
    }
}
