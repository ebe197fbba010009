create table t_user (
    id bigint auto_increment primary key,
    phone varchar(255),
    name varchar(255),
    code varchar(255)
);
