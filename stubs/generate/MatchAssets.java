// Generator for the local face match's stand-in asset, run from the project root with
//   java stubs/generate/MatchAssets.java
// The embedding model asset src/main/assets/embedding_model_v002.txt: stubs/models/embedding_model_v002.plain.txt
// encrypted as SecureKeyStore.loadEmbeddingModel expects (AES/GCM/NoPadding, 128-bit tag, no AAD, raw bytes) with
// the key and IV the stand-in server issues with the token (stubs/test/resources/standin/model-key.properties).
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MatchAssets {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args.length > 0 ? args[0] : ".");
        Properties keyFile = new Properties();
        try (var in = Files.newInputStream(root.resolve("stubs/test/resources/standin/model-key.properties"))) {
            keyFile.load(in);
        }
        byte[] key = Base64.getDecoder().decode(keyFile.getProperty("key").trim());
        byte[] iv = Base64.getDecoder().decode(keyFile.getProperty("iv").trim());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] model = Files.readAllBytes(root.resolve("stubs/models/embedding_model_v002.plain.txt"));
        Files.write(root.resolve("src/main/assets/embedding_model_v002.txt"), cipher.doFinal(model));
    }
}
