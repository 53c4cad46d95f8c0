package app.config

/**
 * The config bootstrap (token, then certificates and configuration): ConfigManager.
 */
interface ConfigRepository
