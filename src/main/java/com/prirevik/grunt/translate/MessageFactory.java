/*
 * Single shared factory that turns an incoming stream into a typed message. It reads a type-name
 * string, maps it to a numeric id, and constructs the matching message class, which then reads its
 * own body from the same stream. Unknown names yield null.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MessageFactory implements GruntMessageFactory
{
    private static final MessageFactory INSTANCE;
    /**
     * Names carry a version suffix, for example "LevelFinished1". Ids only select a switch case,
     * so every new entry needs a matching case in readMessage.
     */
    private static final Map<String, Integer> typeIdsByName;
    
    static {
        INSTANCE = new MessageFactory();
        typeIdsByName = new HashMap<String, Integer>();
        typeIdsByName.put("AppBoot1", 0);
        typeIdsByName.put("HardwareContext1", 1);
        typeIdsByName.put("AppFinish1", 2);
        typeIdsByName.put("LevelFinished1", 3);
        typeIdsByName.put("Settings1", 4);
        typeIdsByName.put("ErrorMessage1", 5);
    }
    
    public static MessageFactory getInstance() {
        return MessageFactory.INSTANCE;
    }
    
    private MessageFactory() {
    }
    
    @Override
    public GruntMessage readMessage(final GruntInputStream inputStream) throws IOException {
        // The name is consumed before the body, so each message constructor starts at its own
        // data.
        final String msgType = PackingUtils.unpackString(inputStream, 4096);
        final Integer typeId = typeIdsByName.get(msgType);
        // On null the body bytes stay unread in the stream, and callers must handle the null
        // result.
        if (typeId == null) {
            return null;
        }
        switch (typeId) {
            case 0: {
                return new AppBootMessage(inputStream);
            }
            case 1: {
                return new HardwareContextMessage(inputStream);
            }
            case 2: {
                return new AppFinishMessage(inputStream);
            }
            case 3: {
                return new LevelFinishedMessage(inputStream);
            }
            case 4: {
                return new SettingsMessage(inputStream);
            }
            case 5: {
                return new ErrorMessage(inputStream);
            }
            // Reached only if the map holds an id that has no case here.
            default: {
                return null;
            }
        }
    }
}
