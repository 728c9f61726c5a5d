-- The tables of the first release, which the Java migrations of the 2.x and 3.x versions read and
-- change.
CREATE TABLE webhelp (
  product varchar(255),
  version varchar(255),
  parameter varchar(255),
  value text
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE products (
  productId integer not null auto_increment,
  product varchar(255),
  name varchar(255),
  description varchar(255),
  primary key (productId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE deployments (
  deploymentId integer not null auto_increment,
  productId integer,
  version varchar(255),
  minVisibleVersion varchar(255),
  baseURL varchar(255),
  installDate bigint,
  primary key (deploymentId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE users (
  userId integer not null auto_increment,
  name varchar(255),
  email varchar(255),
  primary key (userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE user_details (
  userDetailsId integer not null auto_increment,
  userId integer,
  company varchar(255),
  creationDate datetime(6),
  role varchar(255),
  primary key (userDetailsId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE comments (
  commentId bigint not null auto_increment,
  userId integer,
  content text,
  creationDate timestamp NULL,
  referedComment bigint,
  commentState varchar(255),
  primary key (commentId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE user_subscriptions (
  id integer not null auto_increment,
  userId integer,
  plan varchar(255),
  startDate bigint,
  status varchar(255),
  primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
CREATE TABLE user_subscription_notifications (
  userId integer not null,
  notificationType varchar(255) not null,
  date bigint,
  primary key (userId, notificationType)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
