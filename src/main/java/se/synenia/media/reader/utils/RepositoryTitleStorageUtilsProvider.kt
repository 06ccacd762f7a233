package se.synenia.media.reader.utils

/** The title storage the repository is given. */
class RepositoryTitleStorageUtilsProvider
