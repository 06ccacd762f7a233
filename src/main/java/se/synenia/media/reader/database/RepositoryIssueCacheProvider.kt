package se.synenia.media.reader.database

/** The issue cache the repository is given. */
class RepositoryIssueCacheProvider
