/*
 * Stand-in for the outside native engines aliyunaf, c++_shared and toyger, which cannot be had
 * here: an empty shared library, since the project only needs each of them to load.
 */
