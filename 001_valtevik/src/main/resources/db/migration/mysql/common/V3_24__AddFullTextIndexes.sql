-- The FULLTEXT indexes that the MATCH ... AGAINST searches of the repositories need.
ALTER TABLE comments ADD FULLTEXT INDEX FT_comments_content (content);
ALTER TABLE site_pages ADD FULLTEXT INDEX FT_site_pages_title (title);
ALTER TABLE users ADD FULLTEXT INDEX FT_users_name (name);
ALTER TABLE users ADD FULLTEXT INDEX FT_users_email_name (email, name);
ALTER TABLE invited_users ADD FULLTEXT INDEX FT_invited_users_userEmail (userEmail);
ALTER TABLE assistant_thread_all_messages ADD FULLTEXT INDEX FT_assistant_thread_all_messages_content (content);
