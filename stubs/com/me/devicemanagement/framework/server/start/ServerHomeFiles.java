// Stand-in for the host server's installation: puts the files an installation ships under conf/ (the
// classpath folder conf/) into the server home; files already there are kept as they are.
package com.me.devicemanagement.framework.server.start;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ServerHomeFiles {

    private ServerHomeFiles() {
    }

    static void install() throws Exception {
        URL url = ServerHomeFiles.class.getClassLoader().getResource("conf");
        if (url == null) {
            return;
        }
        Path from = Paths.get(url.toURI());
        Path to = HostSettings.serverHome().toPath().resolve("conf");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path target = to.resolve(from.relativize(file).toString());
            if (!Files.exists(target)) {
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
    }
}
