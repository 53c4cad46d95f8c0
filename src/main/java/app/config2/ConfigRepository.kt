package app.config2

/**
 * The config bootstrap (token, then certificates and configuration): ConfigManager.
 */
interface ConfigRepository
