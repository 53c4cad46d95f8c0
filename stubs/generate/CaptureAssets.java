// Generator for the stand-in assets of the capture screen and the local face match, run from the project root with
//   java stubs/generate/CaptureAssets.java
// 1. The sample camera frames of the start example, stubs/samples/frames/frame_{1_open,2_closed,3_open}.png:
//    240x320, a light face (ellipse) on a dark background, with dark eyes (round when open, a line when
//    closed) and a dark mouth, the shapes the stand-in face detector recognises.
// 2. The model assets src/main/assets/{liveness,embedding}_model_v002.txt: stubs/models/<name>.plain.txt encrypted
//    as LivenessModelDecryptor and SecureKeyStore.loadEmbeddingModel expect (AES/GCM/NoPadding, 128-bit tag, no AAD,
//    raw bytes) with the key and IV the stand-in server issues with the token
//    (stubs/test/resources/standin/model-key.properties).
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CaptureAssets {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args.length > 0 ? args[0] : ".");
        Path frames = root.resolve("stubs/samples/frames");
        Files.createDirectories(frames);
        ImageIO.write(face(true), "png", frames.resolve("frame_1_open.png").toFile());
        ImageIO.write(face(false), "png", frames.resolve("frame_2_closed.png").toFile());
        ImageIO.write(face(true), "png", frames.resolve("frame_3_open.png").toFile());

        Properties keyFile = new Properties();
        try (var in = Files.newInputStream(root.resolve("stubs/test/resources/standin/model-key.properties"))) {
            keyFile.load(in);
        }
        byte[] key = Base64.getDecoder().decode(keyFile.getProperty("key").trim());
        byte[] iv = Base64.getDecoder().decode(keyFile.getProperty("iv").trim());
        for (String name : new String[]{"liveness_model_v002", "embedding_model_v002"}) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] model = Files.readAllBytes(root.resolve("stubs/models/" + name + ".plain.txt"));
            Path asset = root.resolve("src/main/assets/" + name + ".txt");
            Files.createDirectories(asset.getParent());
            Files.write(asset, cipher.doFinal(model));
        }
    }

    static BufferedImage face(boolean eyesOpen) {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(60, 70, 90));
        g.fillRect(0, 0, 240, 320);
        g.setColor(new Color(230, 200, 170));
        g.fillOval(120 - 42, 160 - 54, 84, 108);
        g.setColor(new Color(30, 30, 40));
        for (int eyeX : new int[]{120 - 17, 120 + 17}) {
            if (eyesOpen) {
                g.fillOval(eyeX - 6, 148 - 6, 12, 12);
            } else {
                g.fillRect(eyeX - 7, 148 - 1, 14, 2);
            }
        }
        g.setColor(new Color(120, 40, 50));
        g.fillRect(120 - 14, 182, 28, 5);
        g.dispose();
        return image;
    }
}
