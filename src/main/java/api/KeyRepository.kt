package api

import app.pid.ResponseDecryptor
import securestore.SecureKeyStore

/**
 * The keys and the decryption helper the config response is opened with.
 */
class KeyRepository(val keyStoreManager: SecureKeyStore, val cryptoHelper: ResponseDecryptor)
